package com.sollevel.demeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.fendatro.smartconnect.connection.speedtest.SMCLatencyTestStats;
import com.fendatro.smartconnect.connection.speedtest.SMCSpeedTest;
import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.accumulator.OMLeafAccumulator;
import com.sollevel.analytics.ClientTracker;
import com.sollevel.analytics.CoreTrackerService;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMConnectionEvent;
import com.sollevel.events.OMLocationEvent;
import com.sollevel.events.OMSpeedTestCompleteEvent;
import com.sollevel.receiver.OMEventReceiver;

import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import speedtest.SpeedTestServer;

@RunWith(RobolectricTestRunner.class)
public class DemeterContextTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    private static void connection(EnumConnectionStatus status, WiFiNetwork network, OMAccumulator acc) {
        EventCenter.getInstance().broadcast(new OMConnectionEvent(status, network, EnumConnectionMode.AUTO_CONN, 0, acc, "s-2", null));
    }

    /** J10: the location reaches the active record, a speed test on Wi-Fi the session record. */
    @Test
    public void locationAndSpeedTestGoIntoRecords() throws Exception {
        CoreTrackerService.getInstance().initialize(mContext, new ClientTracker(mContext, false));
        WiFiNetwork cafe = new WiFiNetwork();
        cafe.mSsid = "Cafe";
        OMAccumulator acc = new OMAccumulator("connection");
        acc.addLeafAccumulator(new OMLeafAccumulator("baseSessionId", "bs-2"));
        connection(EnumConnectionStatus.LINK_CONNECTING, cafe, acc);
        EventCenter.getInstance().broadcast(new OMLocationEvent("48.85", "2.35", "gps", 0, 5f, 1000, 35.0, 0f, 0f));
        connection(EnumConnectionStatus.CONNECTED, cafe, acc);

        final CountDownLatch tested = new CountDownLatch(1);
        EventCenter.getInstance().subscribe(OMSpeedTestCompleteEvent.class, new OMEventReceiver<OMSpeedTestCompleteEvent>() {
            @Override
            public void onEvent(OMSpeedTestCompleteEvent event) {
                tested.countDown();
            }
        });
        SpeedTestServer server = new SpeedTestServer(SpeedTestServer.DEFAULT_PORT);
        DemeterCollectorStub collector = new DemeterCollectorStub();
        try {
            new SMCSpeedTest(mContext).startLatencyTest(new SMCSpeedTest.ISMCLatencyTestCallback() {
                @Override
                public void onNotify(SMCLatencyTestStats stats) {
                }
            });
            for (int i = 0; i < 1500 && tested.getCount() > 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals(0, tested.getCount());
            acc.addLeafAccumulator(new OMLeafAccumulator("DisconnectEndTimeMillis", "9000"));
            connection(EnumConnectionStatus.DISCONNECTED, cafe, acc);

            JSONObject active = null, session = null;
            for (int i = 0; i < 500 && session == null; i++) {
                Thread.sleep(20);
                new DemeterUploader(mContext).uploadRecords("Demeter", "Queued/Records");
                for (String[] record : collector.getRecords()) {
                    if (record[0].equals("active"))
                        active = new JSONObject(record[1]).getJSONObject("active");
                    if (record[0].equals("session"))
                        session = new JSONObject(record[1]).getJSONObject("session");
                }
            }
            assertEquals(48.85, active.getJSONObject("gp").getDouble("lt"), 1e-9);
            assertEquals("gps", active.getJSONObject("gp").getString("s"));
            assertTrue(session.toString(), session.has("spds"));
            JSONObject speed = session.getJSONArray("spds").getJSONObject(0);
            assertEquals("Wi-Fi", speed.getString("md"));
            assertEquals(0, speed.getInt("tp"));
            assertEquals(9000, session.getLong("et"));
        } finally {
            collector.stop();
            server.stop();
        }
    }
}
