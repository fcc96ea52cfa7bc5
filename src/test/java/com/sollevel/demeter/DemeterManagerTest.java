package com.sollevel.demeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fendatro.smartconnect.SolleVel;
import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.accumulator.OMLeafAccumulator;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.demeter.usage.DemeterUsagePrefs;
import com.sollevel.networksvc.NetworkService;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DemeterManagerTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final File mQueue = new File(mContext.getDir("Demeter", Context.MODE_PRIVATE), "Queued/Records");
    private DemeterCollectorStub mCollector;

    @Before
    public void startCollector() throws Exception {
        mCollector = new DemeterCollectorStub();
    }

    @After
    public void stopCollector() {
        mCollector.stop();
    }

    private static void leaf(OMAccumulator acc, String key, String value) {
        acc.addLeafAccumulator(new OMLeafAccumulator(key, value));
    }

    private JSONObject received(String recType) throws Exception {
        for (int i = 0; i < 500; i++) {
            for (String[] record : mCollector.getRecords())
                if (record[0].equals(recType))
                    return new JSONObject(record[1]).getJSONObject(recType);
            Thread.sleep(20);
        }
        throw new AssertionError("no " + recType + " record uploaded");
    }

    private boolean queued(String recType) throws Exception {
        for (int i = 0; i < 500; i++) {
            File[] files = mQueue.listFiles();
            if (files != null)
                for (File file : files)
                    if (file.getName().startsWith("demeter_" + recType))
                        return true;
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * With analytics started by SolleVel.initialize: scans collected while off
     * Wi-Fi go out in an inactive record when a Wi-Fi connection starts; the connection's active
     * record and the queued records are uploaded once connected; the session is kept in prefs
     * while connected and written as a record on disconnect.
     */
    @Test
    public void wifiConnectionWritesAndUploadsRecords() throws Exception {
        SolleVel.initialize("sdk-key", mContext);
        DemeterTests tests = new DemeterTests(mContext);
        tests.scan("Cafe", "Library");

        WiFiNetwork cafe = NetworkService.getInstance(mContext).fetchNetwork("Cafe", "[ESS]");
        OMAccumulator acc = new OMAccumulator("connection");
        leaf(acc, "ConnectionStartMillis", "1000");
        leaf(acc, "baseSessionId", "bs-1");
        leaf(acc, "dhcpAcquiredMillis", "1500");
        leaf(acc, "linkSpeed", "72Mbps");
        OMAccumulator dhcp = new OMAccumulator("DHCPInfo");
        leaf(dhcp, "NIC", "10.0.0.5");
        leaf(dhcp, "DNS1", "10.0.0.1");
        leaf(dhcp, "Gateway", "10.0.0.1");
        acc.addAccumulator(dhcp);
        DemeterTests.connection(EnumConnectionStatus.LINK_CONNECTING, cafe, acc);
        DemeterTests.connection(EnumConnectionStatus.RECEIVED_IP, cafe, acc);
        DemeterTests.connection(EnumConnectionStatus.CONNECTED, cafe, acc);

        JSONObject inactive = received("inactive");
        assertEquals(2, inactive.getJSONArray("scans").getJSONObject(0).getJSONArray("sl").length());
        JSONObject active = received("active");
        assertEquals("user", active.getJSONObject("start").getString("cs"));
        assertEquals("bs-1", active.getJSONObject("start").getString("bsid"));
        assertEquals("Cafe", active.getJSONObject("start").getJSONObject("anet").getString("s"));
        assertEquals("2412.0", active.getJSONObject("start").getJSONObject("anet").getString("fc").split(":")[1]);
        assertEquals("ValidIP", active.getJSONObject("assoc").getString("rc"));
        assertEquals("10.0.0.5", active.getJSONObject("assoc").getJSONObject("ips").getString("ip"));
        assertEquals("72:Mbps", active.getJSONObject("net").getString("ls"));
        assertNotNull(DemeterUsagePrefs.getSessionRecord(mContext, null));

        DemeterTests.connection(EnumConnectionStatus.DISCONNECTED, cafe, acc);
        assertTrue(queued("session"));
        assertNull(DemeterUsagePrefs.getSessionRecord(mContext, null));
    }
}
