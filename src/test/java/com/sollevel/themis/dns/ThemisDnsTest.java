package com.sollevel.themis.dns;

import static com.sollevel.themis.ThemisTestData.assertRated;
import static com.sollevel.themis.ThemisTestData.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sollevel.themis.ThemisAPRequest;
import com.sollevel.themis.ThemisAPResponse;
import com.sollevel.themis.ThemisEcdhKeyExchanger;
import com.sollevel.themis.ThemisNetworksPayload;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.SimpleResolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kronos.KronosDnsServer;
import kronos.KronosRatings;

/**
 * ECDH key exchange and AP queries over DNS against the Themis DNS stand-in, which the process-wide
 * dnsjava resolver is pointed at.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemisDnsTest {

    private static KronosDnsServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = new KronosDnsServer("kronos.example", new KronosRatings("stubs/kronos/hotspots.json"));
        SimpleResolver resolver = new SimpleResolver("127.0.0.1");
        resolver.setPort(sServer.getPort());
        Lookup.setDefaultResolver(resolver);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        sServer.stop();
    }

    private static ThemisEcdhKeyExchanger keyExchanger(Context context, String oldCallerId) throws Exception {
        ThemisEcdhKeyExchanger exchanger = ThemisEcdhKeyExchanger.getInstance(context);
        for (int i = 0; i < 300 && (!exchanger.hasKey() || exchanger.getCallerId().equals(oldCallerId)); i++)
            Thread.sleep(100);
        assertTrue("key exchange", exchanger.hasKey());
        return exchanger;
    }

    private static ThemisNetworksPayload query(Context context, ThemisAPRequest... requests) throws Exception {
        final ThemisNetworksPayload[] result = new ThemisNetworksPayload[1];
        final CountDownLatch done = new CountDownLatch(1);
        ThemisDnsHandler handler = new ThemisDnsHandler(context, new ThemisAPQueryResponseProcessor.ResponseProcessingCompleted() {
            @Override
            public void onResponseProcessingCompleted(ThemisNetworksPayload payload, int doNotCallSecs) {
                result[0] = payload;
                done.countDown();
            }
        });
        ThemisNetworksPayload payload = new ThemisNetworksPayload();
        payload.setPendingAPRequestList(new ArrayList<ThemisAPRequest>(Arrays.asList(requests)));
        assertTrue("queries started", handler.processNewNetworks(payload, handler.mResponseProcessor));
        assertTrue(done.await(30, TimeUnit.SECONDS));
        return result[0];
    }

    @Test
    public void apQueryTooLongForADnsNameStaysPending() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        keyExchanger(context, null);
        char[] ssid = new char[60];
        Arrays.fill(ssid, 'x');
        ThemisNetworksPayload payload = query(context,
                request(new String(ssid), false, "00236F287D01", "00236F287D02", "00236F287D03"),
                request("CafeNet", true, "00236F287D01"));

        assertEquals(1, payload.getPendingAPRequestList().size());
        assertEquals(60, payload.getPendingAPRequestList().get(0).mSsid.length());
        assertEquals("CafeNet", payload.getSucceededAPRequestList().get(0).mSsid);
    }

    @Test
    public void keyExchangeThenEncryptedApQueryIsRated() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ThemisEcdhKeyExchanger exchanger = keyExchanger(context, null);
        assertTrue(exchanger.getCallerId().matches("\\d{13}"));

        ThemisNetworksPayload payload = query(context,
                request("CafeNet", true, "00236F287D01", "00236F287D02"),
                request("Unrated", false, "0A0B0C0D0E0F"));

        assertFalse(payload.isAnyPending());
        assertRated(payload.getSucceededResponseList(), ThemisAPResponse.Source.DNS);

        // the server forgets the session: the query fails with bad crypto, stays pending and a
        // new key is exchanged
        String oldCallerId = exchanger.getCallerId();
        sServer.dropSessions();
        payload = query(context, request("CafeNet", true, "00236F287D01"));
        assertFalse(payload.hasSuccessfulResponses());
        assertEquals("CafeNet", payload.getPendingAPRequestList().get(0).mSsid);
        assertNotEquals(oldCallerId, keyExchanger(context, oldCallerId).getCallerId());
        assertTrue(query(context, request("CafeNet", true, "00236F287D01")).hasSuccessfulResponses());
    }
}
