package com.sollevel.sqm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.fendatro.smartconnect.connection.speedtest.SMCSpeedTest;
import com.fendatro.smartconnect.connection.speedtest.SMCSpeedTestStats;
import com.sollevel.constants.EnumConnectionState;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMConnectionQualityEvent;
import com.sollevel.events.OMConnectivityEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import speedtest.SpeedTestServer;
import sqm.SqmCollectorServer;

/**
 * Connection quality records of speed tests, sent to the SQM collector stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SQMConnectionQualityHelperTest {

    /** A speed test run to its end against the speed test stand-in. */
    private static SMCSpeedTestStats speedTest(Context context) throws Exception {
        final SMCSpeedTestStats[] last = new SMCSpeedTestStats[1];
        SpeedTestServer server = new SpeedTestServer(SpeedTestServer.DEFAULT_PORT);
        try {
            new SMCSpeedTest(context).startTest(new SMCSpeedTest.ISMCSpeedTestCallback() {
                @Override
                public void onNotify(SMCSpeedTestStats stats) {
                    // a late upload progress may follow the completion on the same stats object
                    if (SMCSpeedTest.CONNECTION_TEST_COMPLETED.equals(stats.getState()))
                        last[0] = stats;
                }
            });
            for (int i = 0; i < 3000 && last[0] == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } finally {
            server.stop();
        }
        assertTrue("the speed test completed", last[0] != null);
        return last[0];
    }

    private static List<Map<String, String>> waitForRecords(SqmCollectorServer collector, int count) throws Exception {
        for (int i = 0; i < 250 && collector.getRecords().size() < count; i++)
            Thread.sleep(20);
        Thread.sleep(200);
        return collector.getRecords();
    }

    @Test
    public void speedTestResultIsSentOnceTheAppIsActivatedAndOnline() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("ApplicationPrefs", Context.MODE_PRIVATE).edit()
                .putString("client_id", "CL42").commit();
        SMCSpeedTestStats stats = speedTest(context);
        SqmCollectorServer collector = new SqmCollectorServer();
        try {
            SQMConnectionQualityHelper.getInstance(context);

            // not activated: the record is made but not sent
            EventCenter.getInstance().broadcast(new OMConnectionQualityEvent(stats, "S1", true));
            assertTrue(waitForRecords(collector, 1).isEmpty());

            // activated and online: the record goes out, once
            context.getSharedPreferences("ApplicationPrefs", Context.MODE_PRIVATE).edit()
                    .putInt("app_activated_state", 2).commit();
            OMConnectivityEvent online = new OMConnectivityEvent(OMConnectivityEvent.EventSource.OS, "WIFI",
                    EnumConnectionState.ONLINE);
            EventCenter.getInstance().broadcast(online);
            List<Map<String, String>> records = waitForRecords(collector, 1);
            assertEquals(1, records.size());
            Map<String, String> record = records.get(0);
            assertEquals("CL42", record.get("clientId"));
            assertEquals("0", record.get("companyId"));
            assertEquals("0", record.get("profileId"));
            assertEquals("S1", record.get("sessionId"));
            assertEquals(String.valueOf((int) stats.getAverageDownloadRate()), record.get("downloadRate"));
            assertEquals(String.valueOf((int) stats.getAverageUploadRate()), record.get("uploadRate"));
            assertEquals(String.valueOf((int) stats.getAverageRttTime()), record.get("latency"));
            assertEquals("Manual", record.get("testMode"));
            assertEquals("Success", record.get("testStatus"));
            assertEquals(stats.getUploadServer().toString(), record.get("uploadServer"));
            assertEquals("Internet", record.get("connectionMode"));

            EventCenter.getInstance().broadcast(online);
            assertEquals(1, waitForRecords(collector, 2).size());

            // a completed run that failed goes out once, as failed
            EventCenter.getInstance().broadcast(new OMConnectionQualityEvent(stats, "S2", false));
            records = waitForRecords(collector, 3);
            assertEquals(2, records.size());
            assertEquals("Failed", records.get(1).get("testStatus"));

            // a record the collector could not take goes out on the next ONLINE event
            collector.stop();
            EventCenter.getInstance().broadcast(new OMConnectionQualityEvent(stats, "S3", false));
            Thread.sleep(500);
            collector = new SqmCollectorServer();
            EventCenter.getInstance().broadcast(online);
            records = waitForRecords(collector, 1);
            assertEquals(1, records.size());
            assertEquals("S3", records.get(0).get("sessionId"));
        } finally {
            collector.stop();
        }
    }
}
