package com.sollevel.demeter;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.sollevel.conn.BaseNetwork;
import com.sollevel.conn.mds.MdsNetwork;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.demeter.record.CellUsageRecord;
import com.sollevel.demeter.usage.DemeterUsageHelper;
import com.sollevel.demeter.usage.DemeterUsagePrefs;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTrafficStats;

@RunWith(RobolectricTestRunner.class)
public class DemeterUsageTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    private List<CellUsageRecord> storedCellUsage() throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            List<CellUsageRecord> records = DemeterUsagePrefs.getCellUsageRecords(mContext);
            if (records != null)
                return records;
            Thread.sleep(20);
        }
        throw new AssertionError("no cell usage stored");
    }

    /**
     * The bytes used over a cellular connection are stored as one usage record, and go out with
     * the inactive record written when Wi-Fi starts connecting.
     */
    @Test
    public void cellularUsageIsCountedAndReported() throws Exception {
        DemeterTests tests = new DemeterTests(mContext);
        MdsNetwork mobile = new MdsNetwork(mContext, "MOBILE");
        ShadowTrafficStats.setMobileRxBytes(1000);
        ShadowTrafficStats.setMobileTxBytes(500);
        DemeterTests.connection(EnumConnectionStatus.CONNECTED, mobile, null);
        for (int i = 0; i < 500 && DemeterUsageHelper.getCellStartTimeStamp() == 0; i++)
            Thread.sleep(20);
        ShadowTrafficStats.setMobileRxBytes(5000);
        ShadowTrafficStats.setMobileTxBytes(1500);
        DemeterTests.connection(EnumConnectionStatus.DISCONNECTED, mobile, null);

        List<CellUsageRecord> stored = storedCellUsage();
        assertEquals(1, stored.size());
        assertEquals(4000, stored.get(0).getJSONObject().getLong("rxb"));
        assertEquals(1000, stored.get(0).getJSONObject().getLong("txb"));

        WiFiNetwork cafe = new WiFiNetwork();
        cafe.mSsid = "Cafe";
        DemeterTests.connection(EnumConnectionStatus.LINK_CONNECTING, cafe, null);
        DemeterCollectorStub collector = new DemeterCollectorStub();
        try {
            JSONObject inactive = tests.upload(collector, "inactive");
            assertEquals(4000, inactive.getJSONObject("usg").getJSONArray("cellusg").getJSONObject(0).getLong("rxb"));
        } finally {
            collector.stop();
        }
    }
}
