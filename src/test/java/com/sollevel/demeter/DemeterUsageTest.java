package com.sollevel.demeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sollevel.analytics.ClientTracker;
import com.sollevel.analytics.CoreTrackerService;
import com.sollevel.conn.BaseNetwork;
import com.sollevel.conn.mds.MdsNetwork;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.demeter.record.CellUsageRecord;
import com.sollevel.demeter.usage.DemeterUsagePrefs;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMConnectionEvent;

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

    private static void connection(EnumConnectionStatus status, BaseNetwork network) {
        EventCenter.getInstance().broadcast(new OMConnectionEvent(status, network, EnumConnectionMode.AUTO_CONN, 0, null, "s-1", null));
    }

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
     * J9: the bytes used over a cellular connection are stored as one usage record, and go out with
     * the inactive record written when Wi-Fi starts connecting.
     */
    @Test
    public void cellularUsageIsCountedAndReported() throws Exception {
        CoreTrackerService.getInstance().initialize(mContext, new ClientTracker(mContext, false));
        MdsNetwork mobile = new MdsNetwork(mContext, "MOBILE");
        ShadowTrafficStats.setMobileRxBytes(1000);
        ShadowTrafficStats.setMobileTxBytes(500);
        connection(EnumConnectionStatus.CONNECTED, mobile);
        Thread.sleep(200);
        ShadowTrafficStats.setMobileRxBytes(5000);
        ShadowTrafficStats.setMobileTxBytes(1500);
        connection(EnumConnectionStatus.DISCONNECTED, mobile);

        List<CellUsageRecord> stored = storedCellUsage();
        assertEquals(1, stored.size());
        assertEquals(4000, stored.get(0).getJSONObject().getLong("rxb"));
        assertEquals(1000, stored.get(0).getJSONObject().getLong("txb"));

        WiFiNetwork cafe = new WiFiNetwork();
        cafe.mSsid = "Cafe";
        connection(EnumConnectionStatus.LINK_CONNECTING, cafe);
        DemeterCollectorStub collector = new DemeterCollectorStub();
        try {
            for (int i = 0; i < 500 && collector.getRecords().isEmpty(); i++) {
                new DemeterUploader(mContext).uploadRecords("Demeter", "Queued/Records");
                Thread.sleep(20);
            }
            assertEquals(1, collector.getRecords().size());
            JSONObject inactive = new JSONObject(collector.getRecords().get(0)[1]).getJSONObject("inactive");
            assertEquals(4000, inactive.getJSONObject("usg").getJSONArray("cellusg").getJSONObject(0).getLong("rxb"));
        } finally {
            collector.stop();
        }
    }
}
