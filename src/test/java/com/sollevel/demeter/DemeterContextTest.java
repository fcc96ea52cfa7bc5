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
import com.sollevel.conn.mds.MdsNetwork;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMLocationEvent;
import com.sollevel.events.OMSpeedTestCompleteEvent;
import com.sollevel.receiver.OMEventReceiver;

import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DemeterContextTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * The location reaches the active record, a speed test on Wi-Fi (after a cellular link
     * ended) the session record as a Wi-Fi test.
     */
    @Test
    public void locationAndSpeedTestGoIntoRecords() throws Exception {
        DemeterTests tests = new DemeterTests(mContext);
        MdsNetwork mobile = new MdsNetwork(mContext, "MOBILE");
        DemeterTests.connection(EnumConnectionStatus.CONNECTED, mobile, null);
        DemeterTests.connection(EnumConnectionStatus.DISCONNECTED, mobile, null);
        WiFiNetwork cafe = new WiFiNetwork();
        cafe.mSsid = "Cafe";
        OMAccumulator acc = new OMAccumulator("connection");
        acc.addLeafAccumulator(new OMLeafAccumulator("baseSessionId", "bs-2"));
        DemeterTests.connection(EnumConnectionStatus.LINK_CONNECTING, cafe, acc);
        EventCenter.getInstance().broadcast(new OMLocationEvent("48.85", "2.35", "gps", 0, 5f, 1000, 35.0, 0f, 0f));
        DemeterTests.connection(EnumConnectionStatus.CONNECTED, cafe, acc);

        final CountDownLatch tested = new CountDownLatch(1);
        EventCenter.getInstance().subscribe(OMSpeedTestCompleteEvent.class, new OMEventReceiver<OMSpeedTestCompleteEvent>() {
            @Override
            public void onEvent(OMSpeedTestCompleteEvent event) {
                tested.countDown();
            }
        });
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
            DemeterTests.connection(EnumConnectionStatus.DISCONNECTED, cafe, acc);

            JSONObject session = tests.upload(collector, "session");
            JSONObject active = tests.upload(collector, "active");
            assertEquals(48.85, active.getJSONObject("gp").getDouble("lt"), 1e-9);
            assertEquals("gps", active.getJSONObject("gp").getString("s"));
            assertTrue(session.toString(), session.has("spds"));
            JSONObject speed = session.getJSONArray("spds").getJSONObject(0);
            assertEquals("Wi-Fi", speed.getString("md"));
            assertEquals(0, speed.getInt("tp"));
            assertEquals(9000, session.getLong("et"));

            // with the mobile link up, a failed Wi-Fi association leaves the next speed test a cellular one
            DemeterTests.connection(EnumConnectionStatus.CONNECTED, mobile, null);
            DemeterTests.connection(EnumConnectionStatus.LINK_CONNECTING, cafe, acc);
            DemeterTests.connection(EnumConnectionStatus.ASSOCIATION_FAILED, cafe, acc);
            DemeterTests.connection(EnumConnectionStatus.LINK_CONNECTING, cafe, acc);
            DemeterTests.connection(EnumConnectionStatus.CONNECTED, cafe, acc);
            final CountDownLatch retested = new CountDownLatch(1);
            EventCenter.getInstance().subscribe(OMSpeedTestCompleteEvent.class, new OMEventReceiver<OMSpeedTestCompleteEvent>() {
                @Override
                public void onEvent(OMSpeedTestCompleteEvent event) {
                    retested.countDown();
                }
            });
            new SMCSpeedTest(mContext).startLatencyTest(new SMCSpeedTest.ISMCLatencyTestCallback() {
                @Override
                public void onNotify(SMCLatencyTestStats stats) {
                }
            });
            for (int i = 0; i < 1500 && retested.getCount() > 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            DemeterTests.connection(EnumConnectionStatus.DISCONNECTED, cafe, acc);
            collector.stop();
            collector = new DemeterCollectorStub();
            JSONObject cellular = tests.upload(collector, "session").getJSONArray("spds").getJSONObject(0);
            assertEquals("Cellular", cellular.getString("md"));
        } finally {
            collector.stop();
        }
    }
}
