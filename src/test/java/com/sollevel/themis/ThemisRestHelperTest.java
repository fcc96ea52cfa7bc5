package com.sollevel.themis;

import static com.sollevel.themis.ThemisTestData.assertRated;
import static com.sollevel.themis.ThemisTestData.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.events.OMThemisFindAPResponseEvent;
import com.sollevel.networksvc.NetworkService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;

import kronos.KronosRatings;
import kronos.KronosRestServer;

/**
 * The REST AP query against the Kronos REST stand-in, and its fall-back to the cache.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemisRestHelperTest {

    private Context mContext;
    private ThemisHandler mHandler;
    private ThemisRestHelper mRestHelper;
    private FindAPResponses mResponses;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        mHandler = new ThemisHandler(mContext);
        mRestHelper = new ThemisRestHelper(mContext, mHandler);
        mResponses = new FindAPResponses();
    }

    @After
    public void tearDown() {
        mResponses.stop();
        mRestHelper.uninitialize();
        mHandler.uninitialize();
    }

    private static ThemisNetworksPayload payload(ThemisAPRequest... requests) {
        ThemisNetworksPayload payload = new ThemisNetworksPayload();
        payload.setPendingAPRequestList(new ArrayList<>(Arrays.asList(requests)));
        return payload;
    }

    @Test
    public void apQueryIsAnsweredWithTheRatings() throws Exception {
        KronosRestServer server = new KronosRestServer(new KronosRatings("stubs/kronos/hotspots.json"));
        try {
            mRestHelper.processNewNetworks(payload(request("CafeNet", true, "00236F287D01", "00236F287D02"),
                    request("Unrated", false, "0A0B0C0D0E0F")));
        } finally {
            server.stop();
        }
        OMThemisFindAPResponseEvent event = mResponses.next();
        assertEquals(200, event.getResponseCode());
        assertRated(event.getScanListResponse(), ThemisAPResponse.Source.REST);
    }

    @Test
    public void withoutTheServerCachedNetworksAreAnsweredAndTheRestFail() throws Exception {
        WiFiNetwork network = NetworkService.getInstance(mContext).getNetwork("RestCachedCafe", "Open");
        network.setBssid("00:23:6f:28:7d:11");
        ThemisAPResponse rating = new ThemisAPResponse(ThemisAPResponse.Source.REST);
        rating.mSSID = network.mSsid;
        rating.mBSSIDList.add(network.mStrippedBssid);
        rating.getThemisNetworksResponse().add(new ThemisNetworksResponse());
        network.setThemisNetworksResponse(mContext, rating);
        mHandler.updateCache(network, rating);

        mRestHelper.processNewNetworks(payload(request("RestCachedCafe", true, "00236F287D11"),
                request("NotCached", true, "00236F287D12")));

        // the cached answer comes from the helper's thread, the failure from the caller's
        OMThemisFindAPResponseEvent first = mResponses.next();
        OMThemisFindAPResponseEvent second = mResponses.next();
        OMThemisFindAPResponseEvent failed = first.getResponseCode() == -1 ? first : second;
        OMThemisFindAPResponseEvent cached = first.getResponseCode() == -1 ? second : first;
        assertEquals(-1, failed.getResponseCode());
        assertNull(failed.getScanListResponse());
        assertEquals("NotCached", failed.getNetworkRequestList().get(0).mSsid);
        assertEquals(200, cached.getResponseCode());
        assertEquals("RestCachedCafe", cached.getNetworkRequestList().get(0).mSsid);
        assertEquals(ThemisAPResponse.Source.CACHE, cached.getScanListResponse().get(0).getSource());
    }

    /** A 200 answer that cannot be read still answers the requests, as a failure. */
    @Test
    public void anUnreadableAnswerFailsTheRequests() throws Exception {
        Path ratings = Files.createTempFile("kronos", ".json");
        Files.write(ratings, "{\"dncs\": 0, \"networks\": {\"OddNet\": {\"mss\": \"weak\"}}}".getBytes());
        KronosRestServer server = new KronosRestServer(new KronosRatings(ratings.toString()));
        try {
            mRestHelper.processNewNetworks(payload(request("OddNet", true, "00236F287D21")));
        } finally {
            server.stop();
            Files.delete(ratings);
        }
        OMThemisFindAPResponseEvent event = mResponses.next();
        assertNotNull(event);
        assertEquals(-1, event.getResponseCode());
        assertNull(event.getScanListResponse());
        assertEquals("OddNet", event.getNetworkRequestList().get(0).mSsid);
    }
}
