// STAND-IN: the SDK activation server, on the loopback address of activation.example (stubs/hosts),
// port 18433 (raw/serverconfig.xml). Not the real service. POST /sdk/activate takes the JSON that
// ActivationManager sends, checks the token, or the user name and password, against
// stubs/activation/accounts.txt and answers with the activation JSON: the account's principal and
// client id, and a profile job whose resources are served from stubs/activation/resources
// (Profile is the folder resources/profile, zipped on request). The hotspot registration in
// dsRequest is checked (its signature under its key) and never granted: the licence is refused.
// An unknown token or a wrong password gets status AUTHENTICATION_FAILED.
// Run on its own: java activation.ActivationServer [stubs folder].
package activation;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ActivationServer {

    public static final String HOST = "activation.example";
    public static final int PORT = 18433;

    private final File mDir;
    private final HttpServer mServer;
    private volatile JSONObject mLastRequest;

    public ActivationServer(File stubsDir) throws IOException {
        mDir = new File(stubsDir, "activation");
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), PORT), 16);
        mServer.createContext("/sdk/activate", this::activate);
        mServer.createContext("/resources/", this::resource);
        mServer.start();
    }

    public static void main(String[] args) throws IOException {
        new ActivationServer(new File(args.length > 0 ? args[0] : "stubs"));
        System.out.println("activation stand-in on http://" + HOST + ":" + PORT + "/sdk/activate");
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The last activation request received, or null. */
    public JSONObject lastRequest() {
        return mLastRequest;
    }

    private void activate(HttpExchange exchange) throws IOException {
        try {
            JSONObject request = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            mLastRequest = request;
            JSONObject creds = request.getJSONObject("credentialsInfo");
            String[] account = findAccount(creds.optString("token"), creds.optString("userName"),
                    creds.optString("password"));
            JSONObject response = new JSONObject();
            if (account == null) {
                response.put("status", "AUTHENTICATION_FAILED");
            } else {
                response.put("status", "SUCCESS");
                response.put("profile", profile(exchange));
                response.put("principal", new JSONObject().put("userName", account[3]).put("password", account[2])
                        .put("domain", account[4]).put("prefix", "-".equals(account[5]) ? "" : account[5])
                        .put("credType", account[0]).put("activationEmail", account[3] + "@" + account[4])
                        .put("secret", account.length > 8 ? account[7] : "")
                        .put("authToken", account.length > 8 ? account[8] : ""));
                response.put("clientInfo", new JSONObject().put("dialerId", account[6]));
                response.put("dsRegisterResponse", dsRegister(request.optJSONObject("dsRequest")));
            }
            send(exchange, 200, "application/json", response.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(exchange, 400, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * accounts.txt: kind (token|email), login (token or user@domain), password, principal user,
     * domain, prefix, client id; '-' for none. A token matches by itself, a user by its password.
     */
    private String[] findAccount(String token, String userName, String password) throws IOException {
        List<String> lines = Files.readAllLines(new File(mDir, "accounts.txt").toPath(), StandardCharsets.UTF_8);
        for (String line : lines) {
            String[] f = line.trim().split("\\s+");
            if (f.length < 7 || f[0].startsWith("#"))
                continue;
            if (f[0].equals("token") && !token.isEmpty() && f[1].equals(token))
                return f;
            if (f[0].equals("email") && token.isEmpty() && f[1].equalsIgnoreCase(userName) && f[2].equals(password))
                return f;
        }
        return null;
    }

    private JSONObject profile(HttpExchange exchange) throws Exception {
        String base = "http://" + HOST + ":" + PORT + "/resources/";
        JSONArray resources = new JSONArray()
                .put(resource(base + "Directory.xml", "Directory", "false"))
                .put(resource(base + "GlobalCMPolicy.XML", "Policy", "false"))
                .put(resource(base + "profile.zip", "Profile", "true"));
        JSONObject job = new JSONObject().put("date", String.valueOf(System.currentTimeMillis()))
                .put("initiatedBy", "activation").put("id", "1").put("service", "provision")
                .put("statusRequired", "false").put("resources", resources);
        return new JSONObject().put("profileId", "1").put("customerId", "1").put("pin", "")
                .put("profileVersion", "1").put("jobdata", job);
    }

    private static JSONObject resource(String url, String name, String compressed) throws Exception {
        return new JSONObject().put("url", url).put("name", name).put("direction", "download")
                .put("encrypted", "false").put("signed", "false").put("compressed", compressed);
    }

    /** Checks the registration's signature (HMAC-SHA256 of "type|uuid" under encKey); never registers. */
    private static JSONObject dsRegister(JSONObject ds) throws Exception {
        boolean signed = false;
        if (ds != null && ds.has("encKey") && ds.has("uuid") && ds.has("sig")) {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(Base64.getDecoder().decode(ds.getString("encKey")), "HmacSHA256"));
            byte[] sig = mac.doFinal((ds.optString("type") + "|" + ds.getString("uuid"))
                    .getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : sig)
                hex.append(String.format("%02x", b));
            signed = hex.toString().equals(ds.getString("sig"));
        }
        return signed ? new JSONObject().put("status", "FAILED").put("errCode", 403).put("errMsg", "licence refused")
                : new JSONObject().put("status", "FAILED").put("errCode", 400).put("errMsg", "bad registration data");
    }

    private void resource(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/resources/".length());
        File folder = new File(mDir, "resources");
        if (name.equals("profile.zip")) {
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                for (File f : new File(folder, "profile").listFiles()) {
                    out.putNextEntry(new ZipEntry(f.getName()));
                    out.write(Files.readAllBytes(f.toPath()));
                    out.closeEntry();
                }
            }
            send(exchange, 200, "application/zip", zip.toByteArray());
        } else if (!name.contains("/") && new File(folder, name).isFile()) {
            send(exchange, 200, "application/octet-stream", Files.readAllBytes(new File(folder, name).toPath()));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0;)
            out.write(buf, 0, n);
        return out.toByteArray();
    }
}
