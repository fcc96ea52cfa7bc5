package com.talrovel.accuroam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.talrovel.accuroam.model.messaging.GenericPostMessage;

import net.dratalin.stubs.AppServers;

import org.apache.http.NameValuePair;
import org.junit.Test;

import java.util.List;
import java.util.Map;

public class FakeSmsTest {

    @Test
    public void gatewayReceivesTheText() throws Exception {
        AppServers.start();
        try {
            FakeSms.sendFakeSms("Token 4711 & more");
        } finally {
            AppServers.stop();
        }
        List<Map<String, String>> received = AppServers.gatewayMessages();
        assertEquals(Map.of("from", "353000000000", "text", "Token 4711 & more"), received.get(received.size() - 1));
    }

    @Test
    public void postMessageHoldsItsFields() {
        GenericPostMessage message = new GenericPostMessage();
        message.setParam("from", "1");
        message.setParam("text", "a");
        message.setParam("text", "b");
        message.removeParam("from");

        List<NameValuePair> pairs = message.getNameValuePairs();
        assertEquals(1, pairs.size());
        assertEquals("text", pairs.get(0).getName());
        assertEquals("b", pairs.get(0).getValue());
        assertNull(message.getParamValue("from"));
    }
}
