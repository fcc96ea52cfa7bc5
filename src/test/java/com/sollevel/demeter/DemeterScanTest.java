package com.sollevel.demeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.ScanResult;

import com.sollevel.analytics.ClientTracker;
import com.sollevel.analytics.CoreTrackerService;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMConnectionEvent;
import com.sollevel.events.OMDemeterPerceptronEvent;
import com.sollevel.networksvc.NetworkService;
import com.sollevel.receiver.OMEventReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

@RunWith(RobolectricTestRunner.class)
public class DemeterScanTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final Semaphore mPerceptron = new Semaphore(0);

    private void scan(String... ssids) throws InterruptedException {
        List<ScanResult> results = new ArrayList<>();
        for (String ssid : ssids)
            results.add(ShadowScanResult.newInstance(ssid, "00:00:00:00:00:01", "[ESS]", -50, 2412));
        NetworkService.getInstance(mContext).updateScanResults(results);
        assertTrue(mPerceptron.tryAcquire(10, TimeUnit.SECONDS));
    }

    private static void connection(EnumConnectionStatus status, WiFiNetwork network) {
        EventCenter.getInstance().broadcast(new OMConnectionEvent(status, network, EnumConnectionMode.AUTO_CONN, 0, null, "s-3", null));
    }

    /** Scans sent with a session record are not sent again in the next inactive record. */
    @Test
    public void sessionScansAreNotReported() throws Exception {
        CoreTrackerService.getInstance().initialize(mContext, new ClientTracker(mContext, false));
        EventCenter.getInstance().subscribe(OMDemeterPerceptronEvent.class, new OMEventReceiver<OMDemeterPerceptronEvent>() {
            @Override
            public void onEvent(OMDemeterPerceptronEvent event) {
                mPerceptron.release();
            }
        });
        WiFiNetwork cafe = NetworkService.getInstance(mContext).getNetwork("Cafe", "[ESS]");
        connection(EnumConnectionStatus.LINK_CONNECTING, cafe);
        connection(EnumConnectionStatus.CONNECTED, cafe);
        scan("Cafe", "Library");
        connection(EnumConnectionStatus.DISCONNECTED, cafe);
        scan("Airport", "Lounge");

        DemeterCollectorStub collector = new DemeterCollectorStub();
        try {
            JSONObject inactive = null;
            for (int i = 0; i < 500 && inactive == null; i++) {
                Thread.sleep(20);
                new DemeterUploader(mContext).uploadRecords("Demeter", "Queued/Records");
                for (String[] record : collector.getRecords())
                    if (record[0].equals("inactive"))
                        inactive = new JSONObject(record[1]).getJSONObject("inactive");
            }
            assertEquals(1, inactive.getJSONArray("scans").length());
            assertEquals("Airport", inactive.getJSONArray("scans").getJSONObject(0).getJSONArray("sl").getJSONObject(0).getString("s"));
        } finally {
            collector.stop();
        }
    }
}
