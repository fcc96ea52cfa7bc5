package sqm;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the SQM data collector on 127.0.0.1:18432, the DataCollector of
 * res/raw/serverconfig.xml: POST /sqm/connectionquality takes one connection quality record (XML)
 * and keeps its fields; a record that is not well-formed XML gets HTTP 400.
 */
public class SqmCollectorServer {

    public static final int PORT = 18432;
    private final HttpServer mServer;
    private final List<java.util.Map<String, String>> mRecords =
            Collections.synchronizedList(new ArrayList<java.util.Map<String, String>>());

    public SqmCollectorServer() throws Exception {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        mServer.createContext("/sqm/connectionquality", exchange -> {
            int status = 200;
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new ByteArrayInputStream(body.toByteArray())).getDocumentElement();
                java.util.Map<String, String> record = new java.util.LinkedHashMap<String, String>();
                for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling())
                    if (node instanceof Element)
                        record.put(node.getNodeName(), node.getTextContent());
                mRecords.add(record);
            } catch (Exception e) {
                status = 400;
            }
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        mServer.start();
    }

    /** The records received so far, each as its fields in order. */
    public List<java.util.Map<String, String>> getRecords() {
        return new ArrayList<java.util.Map<String, String>>(mRecords);
    }

    public void stop() {
        mServer.stop(0);
    }
}
