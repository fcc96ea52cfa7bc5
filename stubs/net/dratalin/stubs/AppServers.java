package net.dratalin.stubs;

import android.content.Context;
import android.content.Intent;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.conscrypt.Conscrypt;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the servers the app modules call at fixed URLs (their names point at loopback
 * addresses through stubs/hosts, the https ones use the key the build makes in target/stub):
 * - https://registration-api.example/webservice/ check.php, get_token.php (issues a token for a
 *   CLI and sends it by SMS), activate_account.php (the issued token gives the CLI's account);
 * - https://balance-service.example/webservice/get_balance.php over stubs/balance-accounts.txt;
 * - http://demo.sms-gateway.example/android/clickatell.php, an SMS gateway that keeps what it gets;
 * - https://api.example/webservice/get_data: CALLER=get_ipass_token hands a hotspot subscriber of
 *   stubs/hotspot-subscriptions.txt (CLI, PIN) the subscription's end date and the token of the
 *   activation stand-in's account for that CLI (stubs/activation/accounts.txt, principal user = CLI).
 * The mobile network is stood in by deliverSms, which hands the phone the SMS sent so far.
 */
public final class AppServers {

    private static final String PASSWORD = "changeit";
    private static final SecureRandom random = new SecureRandom();
    private static final List<HttpServer> servers = new ArrayList<>();
    private static final Map<String, String> tokensByCli = new ConcurrentHashMap<>();
    private static final List<String> smsToPhone = new CopyOnWriteArrayList<>();
    private static final List<Map<String, String>> gatewayMessages = new CopyOnWriteArrayList<>();

    private AppServers() {
    }

    public static synchronized void start() throws Exception {
        if (!servers.isEmpty()) {
            return;
        }
        SSLContext tls = tls();
        HttpServer registration = listen("registration-api.example", 443, tls);
        registration.createContext("/webservice/check.php", exchange -> reply(exchange, 200, "Hello"));
        registration.createContext("/webservice/get_token.php", AppServers::getToken);
        registration.createContext("/webservice/activate_account.php", AppServers::activateAccount);
        listen("balance-service.example", 443, tls).createContext("/webservice/get_balance.php", AppServers::getBalance);
        listen("demo.sms-gateway.example", 80, null).createContext("/android/clickatell.php", AppServers::gateway);
        listen("api.example", 443, tls).createContext("/webservice/get_data", AppServers::getData);
        for (HttpServer server : servers) {
            server.start();
        }
    }

    public static synchronized void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        servers.clear();
    }

    /** The messages the SMS gateway has taken, each with its form fields. */
    public static List<Map<String, String>> gatewayMessages() {
        return gatewayMessages;
    }

    /** Delivers every SMS sent to a phone so far as the SMS_RECEIVED broadcast a device gets. */
    public static void deliverSms(Context context) {
        for (String sms : smsToPhone) {
            smsToPhone.remove(sms);
            Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
            intent.putExtra("pdus", new Object[]{deliverPdu("491700000000", sms)});
            intent.putExtra("format", "3gpp");
            context.sendBroadcast(intent);
        }
    }

    private static void getToken(HttpExchange exchange) throws IOException {
        String cli = query(exchange).get("CLI");
        if (cli == null || !cli.matches("[0-9]{6,15}")) {
            reply(exchange, 400, "CLI missing");
            return;
        }
        String token = String.format("%06d", random.nextInt(1000000));
        tokensByCli.put(cli, token);
        smsToPhone.add("Your activation token: " + token);
        reply(exchange, 200, "OK");
    }

    private static void activateAccount(HttpExchange exchange) throws IOException {
        String token = query(exchange).get("TOKEN");
        for (Map.Entry<String, String> issued : tokensByCli.entrySet()) {
            if (issued.getValue().equals(token) && tokensByCli.remove(issued.getKey(), token)) {
                json(exchange, 200, "PASSWORD", Long.toString(random.nextLong() & Long.MAX_VALUE, 36),
                        "CLI", issued.getKey(), "PIN", String.format("%04d", random.nextInt(10000)));
                return;
            }
        }
        json(exchange, 403, "ERROR", "unknown token");
    }

    private static void getBalance(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("stub.data"), "balance-accounts.txt"))) {
            String[] account = line.trim().split("\\s+");
            if (account.length == 4 && account[0].equals(query.get("USER")) && account[1].equals(query.get("PASSWORD"))) {
                json(exchange, 200, "BALANCE", Double.parseDouble(account[2]), "CURRENCY", account[3]);
                return;
            }
        }
        json(exchange, 403, "ERROR", "unknown account");
    }

    private static void gateway(HttpExchange exchange) throws IOException {
        Map<String, String> form = decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (!"POST".equals(exchange.getRequestMethod()) || form.get("from") == null || form.get("text") == null) {
            reply(exchange, 400, "ERR: from and text are needed");
            return;
        }
        gatewayMessages.add(form);
        reply(exchange, 200, "ID: " + gatewayMessages.size());
    }

    private static void getData(HttpExchange exchange) throws IOException {
        Map<String, String> form = decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (!"POST".equals(exchange.getRequestMethod()) || !"get_ipass_token".equals(form.get("CALLER"))) {
            json(exchange, 400, "RCODE", "2", "ERROR", "unknown request");
            return;
        }
        for (String line : Files.readAllLines(Paths.get(System.getProperty("stub.data"), "hotspot-subscriptions.txt"))) {
            String[] subscriber = line.trim().split("\\s+");
            if (subscriber.length == 3 && subscriber[0].equals(form.get("CLI")) && subscriber[1].equals(form.get("PIN"))) {
                json(exchange, 200, "RCODE", "0", "TOKEN", activationToken(subscriber[0]), "VALID_UNTIL", subscriber[2]);
                return;
            }
        }
        json(exchange, 200, "RCODE", "1", "ERROR", "no hotspot subscription");
    }

    /** The token of the subscriber's account at the activation stand-in, or "" when it has none. */
    private static String activationToken(String cli) throws IOException {
        for (String line : Files.readAllLines(Paths.get(System.getProperty("stub.data"), "activation", "accounts.txt"))) {
            String[] account = line.trim().split("\\s+");
            if (account.length == 7 && account[0].equals("token") && account[3].equals(cli)) {
                return account[1];
            }
        }
        return "";
    }

    private static SSLContext tls() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance("SunX509");
        factory.init(keys, PASSWORD.toCharArray());
        // Its own Conscrypt: the JDK's TLS cannot run beside the Conscrypt that Robolectric installs.
        SSLContext context = SSLContext.getInstance("TLS", Conscrypt.newProvider());
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    private static HttpServer listen(String host, int port, SSLContext tls) throws Exception {
        InetSocketAddress address = new InetSocketAddress(InetAddress.getByName(host), port);
        HttpServer server;
        for (int attempt = 1; ; attempt++) {
            try {
                server = tls == null ? HttpServer.create(address, 0) : HttpsServer.create(address, 0);
                break;
            } catch (BindException taken) {
                // Another test JVM on this machine runs the same stand-in: wait for it to stop.
                if (attempt == 120) {
                    throw taken;
                }
                Thread.sleep(500);
            }
        }
        if (tls != null) {
            ((HttpsServer) server).setHttpsConfigurator(new HttpsConfigurator(tls));
        }
        servers.add(server);
        return server;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        return decode(exchange.getRequestURI().getRawQuery());
    }

    private static Map<String, String> decode(String form) {
        Map<String, String> fields = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String field : form.split("&")) {
                int eq = field.indexOf('=');
                String name = eq < 0 ? field : field.substring(0, eq);
                String value = eq < 0 ? "" : field.substring(eq + 1);
                fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static void json(HttpExchange exchange, int status, Object... namesAndValues) throws IOException {
        JSONObject body = new JSONObject();
        try {
            for (int i = 0; i < namesAndValues.length; i += 2) {
                body.put((String) namesAndValues[i], namesAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        reply(exchange, status, body.toString());
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A GSM SMS-DELIVER PDU from an international number, text in UCS-2. */
    private static byte[] deliverPdu(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no service centre address
        pdu.write(0x04); // SMS-DELIVER, no more messages
        pdu.write(from.length());
        pdu.write(0x91); // international number
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
        }
        pdu.write(0x00); // protocol
        pdu.write(0x08); // UCS-2
        LocalDateTime now = LocalDateTime.now();
        for (int field : new int[]{now.getYear() % 100, now.getMonthValue(), now.getDayOfMonth(), now.getHour(), now.getMinute(), now.getSecond(), 0}) {
            pdu.write(field % 10 << 4 | field / 10);
        }
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(body.length);
        pdu.write(body, 0, body.length);
        return pdu.toByteArray();
    }
}
