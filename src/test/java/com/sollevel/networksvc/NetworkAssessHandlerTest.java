package com.sollevel.networksvc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;

import com.sollevel.conn.wlan.TestNetworks;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.data.RecentConnectionRecord;
import com.sollevel.data.TestProfile;
import com.sollevel.database.RecentConnectionHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NetworkAssessHandlerTest {

    /** The service is one a process: the next test's app must not find this one's. */
    @After
    public void dropNetworkService() throws Exception {
        Field instance = NetworkService.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static WiFiNetwork directoryNetwork(String ssid, String bssid) {
        WiFiNetwork network = TestNetworks.network(ssid, "GIS");
        network.mBssid = bssid;
        return network;
    }

    private static void history(Context ctx, String ssid, String bssid, int... rtnStatuses) {
        for (int i = 0; i < rtnStatuses.length; i++) {
            RecentConnectionHelper.getInstance(ctx).addClientHistory(
                    new RecentConnectionRecord(ssid, bssid, 1000L + i, 0, 0, rtnStatuses[i], 0));
        }
    }

    private static void waitForConfidence(WiFiNetwork network, String confidence) throws InterruptedException {
        for (int i = 0; i < 300 && !confidence.equals(network.getOverallConfidence()); i++)
            Thread.sleep(10);
        assertEquals(confidence, network.getOverallConfidence());
    }

    /** A directory hotspot is assessed before a connection, from its directory entry and its history. */
    @Test
    public void connectAssessmentRatesADirectoryHotspot() {
        Application ctx = RuntimeEnvironment.getApplication();
        history(ctx, "CafeNet", "00:11:22:33:44:55", 1, 1, 0);
        WiFiNetwork cafe = directoryNetwork("CafeNet", "00:11:22:33:44:55");

        NetworkService.getInstance(ctx).assessNetworkSync(cafe);

        assertEquals(100, cafe.getAssessmentParams().dirConfidenceLevel);
        assertEquals(3, cafe.getAssessmentParams().clientHistory.connectionHistoryCount);
        assertEquals("5", cafe.getOverallConfidence());
        assertEquals(5, cafe.getConfidence());
    }

    /** Black- and whitelists, failed history, a geocode search that missed, and new connection records. */
    @Test
    public void listsHistoryGeocodeAndNewRecordsMoveTheConfidence() throws Exception {
        Application ctx = RuntimeEnvironment.getApplication();
        TestProfile.write(ctx, "blacklist.txt", "Evil\n");
        TestProfile.write(ctx, "whitelist.txt", "Hotel,aa:bb:cc:dd:ee:ff\n");
        history(ctx, "Hotel", "aa:bb:cc:dd:ee:ff", 0, 0);
        NetworkAssessHandler handler = new NetworkAssessHandler(ctx);
        WiFiNetwork evil = directoryNetwork("Evil", "00:00:00:00:00:01");
        WiFiNetwork hotel = directoryNetwork("Hotel", "aa:bb:cc:dd:ee:ff");
        WiFiNetwork open = new WiFiNetwork();
        open.mSsid = "Street";

        handler.assessNetwork(evil);
        handler.assessNetwork(hotel);
        handler.assessNetwork(open);
        assertEquals("1", evil.getOverallConfidence());
        assertEquals("4", hotel.getOverallConfidence());
        assertEquals("", open.getOverallConfidence());

        handler.postAssessGeostatus(1, new ArrayList<>(Arrays.asList(hotel)), Collections.singletonList("Other"));
        waitForConfidence(hotel, "3");

        // a record without a valid BSSID changes nothing; three good ones turn the history round
        handler.postAssessConnectionHistory(new com.sollevel.events.OMRecentConnectionHistoryEvent(
                new RecentConnectionRecord("Hotel", "", 2000L, 0, 0, 1, 0)), hotel);
        for (int i = 0; i < 3; i++) {
            handler.postAssessConnectionHistory(new com.sollevel.events.OMRecentConnectionHistoryEvent(
                    new RecentConnectionRecord("Hotel", "aa:bb:cc:dd:ee:ff", 3000L + i, 0, 0, 1, 0)), hotel);
        }
        waitForConfidence(hotel, "5");
        assertEquals(5, hotel.getAssessmentParams().clientHistory.connectionHistoryCount);

        // a credential change re-assesses from the stored history, each record counted once
        history(ctx, "Hotel", "aa:bb:cc:dd:ee:ff", 1, 1, 1);
        handler.postAssessCredState(new ArrayList<>(Arrays.asList(hotel)));
        shadowOf(handler.getLooper()).idle();
        assertEquals(5, hotel.getAssessmentParams().clientHistory.connectionHistoryCount);
        handler.uninitialize();
    }
}
