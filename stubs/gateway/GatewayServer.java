// STAND-IN: a captive-portal gateway speaking the WISPr 1.0 smart-client exchange, on the loopback
// address of gateway.example (stubs/hosts), port 18440. Not a real gateway. Until a client logs in,
// every page (e.g. the am-I-on page /generate_204) is redirected (302) to /portal, whose page
// carries the gateway's XML block (Redirect, MessageType 100, its LoginURL); once logged in,
// /generate_204 answers 204 as the internet does. POST /login (UserName, Password) is checked
// against stubs/gateway/accounts.txt and answered with an AuthenticationReply: ResponseCode 50 with
// LogoffURL and RedirectURL, 100 for a wrong user or password, or, for an account that needs a
// captcha, 201 with a CaptchaURL whose page shows a code to type in (POST code=...) before the
// session opens. A dynamic credential's password is checked as the dynamic-password stand-in
// derives it (ShadowAcaDynamicPasswordJni), from the activation account's secret and auth token
// (stubs/activation/accounts.txt) and the SessionId the login carries (dialer id - counter).
// GET /logoff ends the session (LogoffReply, ResponseCode 150). Sessions are kept per client address.
// Run on its own: java gateway.GatewayServer [stubs folder].
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import nativelibs.ShadowAcaDynamicPasswordJni;

public class GatewayServer {

    public static final String HOST = "gateway.example";
    public static final int PORT = 18440;

    private final File mStubs;
    private final HttpServer mServer;
    /** Client address to the user logged in there. */
    private final Map<String, String> mSessions = new ConcurrentHashMap<>();
    /** Captcha id to {client address, user, code}. */
    private final Map<String, String[]> mCaptchas = new ConcurrentHashMap<>();
    private final SecureRandom mRandom = new SecureRandom();

    public GatewayServer(File stubsDir) throws IOException {
        mStubs = stubsDir;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), PORT), 16);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public static void main(String[] args) throws IOException {
        new GatewayServer(new File(args.length > 0 ? args[0] : "stubs"));
        System.out.println("gateway stand-in on " + url("/generate_204"));
    }

    public static String url(String path) {
        return "http://" + HOST + ":" + PORT + path;
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The user with an open session, by client address. */
    public Map<String, String> sessions() {
        return mSessions;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String client = exchange.getRemoteAddress().getAddress().getHostAddress();
            Map<String, String> form = form(exchange);
            switch (exchange.getRequestURI().getPath()) {
            case "/portal":
                xml(exchange, "<html><body>Log in to the hotspot.<!--<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                        + "<WISPAccessGatewayParam><Redirect><AccessProcedure>1.0</AccessProcedure>"
                        + "<AccessLocation>stand-in</AccessLocation><LocationName>Gateway stand-in</LocationName>"
                        + "<LoginURL>" + url("/login") + "</LoginURL><AbortLoginURL>" + url("/portal")
                        + "</AbortLoginURL><MessageType>100</MessageType><ResponseCode>0</ResponseCode>"
                        + "</Redirect></WISPAccessGatewayParam>--></body></html>");
                break;
            case "/login":
                login(exchange, client, form);
                break;
            case "/captcha":
                captcha(exchange, form);
                break;
            case "/logoff":
                mSessions.remove(client);
                xml(exchange, reply("LogoffReply", 130, 150, ""));
                break;
            case "/welcome":
                xml(exchange, "<html><body>Welcome</body></html>");
                break;
            default:
                if (mSessions.containsKey(client) && "/generate_204".equals(exchange.getRequestURI().getPath())) {
                    exchange.sendResponseHeaders(204, -1);
                } else {
                    exchange.getResponseHeaders().add("Location", url("/portal"));
                    exchange.sendResponseHeaders(302, -1);
                }
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private void login(HttpExchange exchange, String client, Map<String, String> form) throws Exception {
        String user = form.getOrDefault("UserName", "");
        String[] account = account(user);
        if (account == null || !passwordMatches(account, form.getOrDefault("Password", ""), form.get("SessionId"))) {
            xml(exchange, reply("AuthenticationReply", 120, 100, "<ReplyMessage>Login failed</ReplyMessage>"));
        } else if ("captcha".equals(account[2])) {
            String id = Long.toHexString(mRandom.nextLong());
            String code = Integer.toString(10000 + mRandom.nextInt(90000));
            mCaptchas.put(id, new String[] {client, user, code});
            xml(exchange, reply("AuthenticationReply", 120, 201, "<CaptchaURL>" + url("/captcha?id=" + id)
                    + "</CaptchaURL><LogoffURL>" + url("/logoff") + "</LogoffURL>"));
        } else {
            mSessions.put(client, user);
            xml(exchange, reply("AuthenticationReply", 120, 50, "<LogoffURL>" + url("/logoff")
                    + "</LogoffURL><RedirectURL>" + url("/welcome") + "</RedirectURL>"));
        }
    }

    /** GET shows the code to type in; POST id and code opens the session of the captcha's login. */
    private void captcha(HttpExchange exchange, Map<String, String> form) throws IOException {
        String[] pending = mCaptchas.get(form.getOrDefault("id", ""));
        if (pending == null) {
            xml(exchange, "<html><body>No such captcha</body></html>");
        } else if ("POST".equals(exchange.getRequestMethod()) && pending[2].equals(form.get("code"))) {
            mCaptchas.remove(form.get("id"));
            mSessions.put(pending[0], pending[1]);
            xml(exchange, "<html><body>Solved</body></html>");
        } else {
            xml(exchange, "<html><body><p>Type the code <b id=\"code\">" + pending[2] + "</b></p><form method=\"post\">"
                    + "<input name=\"id\" type=\"hidden\" value=\"" + form.get("id") + "\"/><input name=\"code\"/>"
                    + "</form></body></html>");
        }
    }

    private static String reply(String element, int messageType, int responseCode, String more) {
        return "<html><body><!--<?xml version=\"1.0\" encoding=\"UTF-8\"?><WISPAccessGatewayParam><" + element
                + "><MessageType>" + messageType + "</MessageType><ResponseCode>" + responseCode + "</ResponseCode>"
                + more + "</" + element + "></WISPAccessGatewayParam>--></body></html>";
    }

    /**
     * accounts.txt: the user name as posted (prefix/user@domain), the password ("dynamic" for the
     * one-time password of the activation account of that user@domain), and "captcha" or "-".
     */
    private String[] account(String user) throws IOException {
        for (String line : Files.readAllLines(new File(mStubs, "gateway/accounts.txt").toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+");
            if (f.length >= 3 && !f[0].startsWith("#") && f[0].equalsIgnoreCase(user))
                return f;
        }
        return null;
    }

    private boolean passwordMatches(String[] account, String password, String sessionId) throws Exception {
        if (!"dynamic".equals(account[1]))
            return account[1].equals(password);
        int dash = sessionId == null ? -1 : sessionId.lastIndexOf('-');
        String userAtDomain = account[0].substring(account[0].indexOf('/') + 1);
        for (String line : Files.readAllLines(new File(mStubs, "activation/accounts.txt").toPath(), StandardCharsets.UTF_8)) {
            // kind, login, password, user, domain, prefix, client id, secret, auth token
            String[] f = line.trim().split("\\s+");
            if (dash > 0 && f.length >= 9 && !f[0].startsWith("#") && (f[3] + "@" + f[4]).equalsIgnoreCase(userAtDomain))
                return ShadowAcaDynamicPasswordJni.generateDynamicPassword(f[8], f[7], 0, sessionId.substring(dash + 1),
                        sessionId.substring(0, dash)).equals(password);
        }
        return false;
    }

    private static void xml(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The query and, for a POST, the form fields. */
    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        String text = exchange.getRequestURI().getRawQuery() == null ? "" : exchange.getRequestURI().getRawQuery();
        if ("POST".equals(exchange.getRequestMethod())) {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            text += "&" + out.toString(StandardCharsets.UTF_8);
        }
        Map<String, String> fields = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return fields;
    }
}
