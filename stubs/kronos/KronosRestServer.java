package kronos;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the Themis (Kronos) REST service on 127.0.0.1:18431, the server of
 * res/raw/serverconfig.xml: POST /kronos/v1/aps with the AP query JSON
 * {"pl","pv","aps":[{"s":hex SSID,"b":[bssid],"se":1|0}]} is answered with
 * {"ks":"use","aps":[{"s","b","mss","mob","pr","as","qoe"}],"dncs"}, rated from KronosRatings.
 * A request it cannot read gets HTTP 400.
 */
public class KronosRestServer {

    public static final int PORT = 18431;
    private final HttpServer mServer;

    public KronosRestServer(final KronosRatings ratings) throws Exception {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        mServer.createContext("/kronos/v1/aps", exchange -> {
            int status = 200;
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                in.transferTo(bytes);
                JSONObject request = new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
                JSONArray answers = new JSONArray();
                JSONArray aps = request.getJSONArray("aps");
                for (int i = 0; i < aps.length(); i++) {
                    JSONObject ap = aps.getJSONObject(i);
                    answers.put(ratings.rate(KronosRatings.hexToText(ap.getString("s")))
                            .put("s", ap.getString("s")).put("b", ap.getJSONArray("b")));
                }
                body = new JSONObject().put("ks", "use").put("aps", answers)
                        .put("dncs", ratings.getDoNotCallSecs()).toString();
            } catch (Exception e) {
                status = 400;
                body = "{}";
            }
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }
}
