// STAND-IN for the Demeter data collector (the real one cannot be reached). Listens on 127.0.0.1,
// port 18631 (the port res/values/demeter.xml names), accepts POSTed Demeter record files, decodes
// each one's Base64 compressed payload back to JSON text and keeps it. A record that cannot be
// decoded gets HTTP 400.
package com.sollevel.demeter;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

public class DemeterCollectorStub {
    private static final Pattern REC_TYPE = Pattern.compile("<recType>(.*?)</recType>", Pattern.DOTALL);
    private static final Pattern DATA = Pattern.compile("<data>(.*?)</data>", Pattern.DOTALL);
    private final HttpServer mServer;
    private final List<String[]> mRecords = Collections.synchronizedList(new ArrayList<String[]>());

    public static final int PORT = 18631;

    public DemeterCollectorStub() throws IOException {
        mServer = bind();
        mServer.createContext("/", exchange -> {
            int status = 405;
            if ("POST".equals(exchange.getRequestMethod())) {
                String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                Matcher type = REC_TYPE.matcher(body);
                Matcher data = DATA.matcher(body);
                status = 400;
                if (type.find() && data.find()) {
                    try {
                        String json = decode(data.group(1).trim());
                        mRecords.add(new String[] {type.group(1), json});
                        status = 200;
                    } catch (IOException | IllegalArgumentException e) {
                        status = 400;
                    }
                }
            }
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        mServer.start();
    }

    /** The port, once another run on this machine that holds it lets it go (up to a minute). */
    private static HttpServer bind() throws IOException {
        for (int i = 0; ; i++) {
            try {
                return HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            } catch (BindException e) {
                if (i == 300)
                    throw e;
                try {
                    Thread.sleep(200);
                } catch (InterruptedException interrupted) {
                    throw e;
                }
            }
        }
    }

    /** Records received so far, each {recType, JSON text}. */
    public List<String[]> getRecords() {
        return new ArrayList<>(mRecords);
    }

    public void stop() {
        mServer.stop(0);
    }

    private static String decode(String base64) throws IOException {
        byte[] compressed = Base64.getDecoder().decode(base64);
        InputStream in;
        if (compressed.length > 1 && (compressed[0] & 0xff) == 0x1f && (compressed[1] & 0xff) == 0x8b)
            in = new GZIPInputStream(new ByteArrayInputStream(compressed));
        else
            in = new InflaterInputStream(new ByteArrayInputStream(compressed));
        return new String(readAll(in), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
