package com.sollevel.demeter;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.networksvc.NetworkService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DemeterScanTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    /** Scans sent with a session record are not sent again in the next inactive record. */
    @Test
    public void sessionScansAreNotReported() throws Exception {
        DemeterTests tests = new DemeterTests(mContext);
        WiFiNetwork cafe = NetworkService.getInstance(mContext).getNetwork("Cafe", "[ESS]");
        DemeterTests.connection(EnumConnectionStatus.LINK_CONNECTING, cafe, null);
        DemeterTests.connection(EnumConnectionStatus.CONNECTED, cafe, null);
        tests.scan("Cafe", "Library");
        DemeterTests.connection(EnumConnectionStatus.DISCONNECTED, cafe, null);
        tests.scan("Airport", "Lounge");

        DemeterCollectorStub collector = new DemeterCollectorStub();
        try {
            JSONObject inactive = tests.upload(collector, "inactive");
            assertEquals(1, inactive.getJSONArray("scans").length());
            assertEquals("Airport", inactive.getJSONArray("scans").getJSONObject(0).getJSONArray("sl").getJSONObject(0).getString("s"));
        } finally {
            collector.stop();
        }
    }
}
