// STAND-IN: a small am-I-on (internet check) server on loopback, for TestAmIOn. Not the real
// service. GET /generate_204 answers 204 No Content, as the real am-I-on page does when the
// internet is reached; every other path answers like a captive-portal gateway, a 302 redirect to
// /login. Run on its own: java amion.AmIOnServer [port] (default: any free port, printed).
package amion;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class AmIOnServer {

    private final HttpServer mServer;

    public AmIOnServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 16);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public static void main(String[] args) throws IOException {
        AmIOnServer server = new AmIOnServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("am-I-on stand-in on " + server.url("/generate_204"));
    }

    public String url(String path) {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if ("/generate_204".equals(exchange.getRequestURI().getPath())) {
            exchange.sendResponseHeaders(204, -1);
        } else {
            exchange.getResponseHeaders().add("Location", url("/login"));
            exchange.sendResponseHeaders(302, -1);
        }
        exchange.close();
    }
}
