package com.fendatro.smartconnect.connection.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sollevel.data.Config;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import speedtest.SpeedTestServer;

@RunWith(RobolectricTestRunner.class)
public class SMCSpeedTestTest {

    private SpeedTestServer mServer;

    @After
    public void stopServer() {
        if (mServer != null)
            mServer.stop();
    }

    /** Records each state reported, and the stats object. */
    private static class Recorder implements SMCSpeedTest.ISMCSpeedTestCallback, SMCSpeedTest.ISMCLatencyTestCallback {
        final List<String> states = new ArrayList<>();
        SMCLatencyTestStats stats;

        @Override
        public void onNotify(SMCSpeedTestStats stats) {
            onNotify((SMCLatencyTestStats) stats);
        }

        @Override
        public void onNotify(SMCLatencyTestStats stats) {
            this.stats = stats;
            states.add(stats.getState());
        }

        boolean saw(String state) {
            return states.contains(state);
        }
    }

    /** Runs the main looper (progress and task results arrive there) until one of the states shows. */
    private static void runUntil(Recorder recorder, long timeoutMs, String... states) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String state : states)
                if (recorder.saw(state))
                    return;
            Thread.sleep(20);
        }
    }

    /** The states in the order they first showed. */
    private static List<String> firstSeen(List<String> states) {
        List<String> order = new ArrayList<>();
        for (String state : states)
            if (!order.contains(state))
                order.add(state);
        return order;
    }

    @Test
    public void fullTestRunsEachPhaseAgainstTheServerAndRatesTheConnection() throws Exception {
        mServer = new SpeedTestServer(SpeedTestServer.DEFAULT_PORT);
        Context context = RuntimeEnvironment.getApplication();
        Recorder recorder = new Recorder();
        new SMCSpeedTest(context).startTest(recorder);
        runUntil(recorder, 60000, SMCSpeedTest.CONNECTION_TEST_COMPLETED, SMCSpeedTest.CONNECTION_TEST_FAILED);

        assertEquals(Arrays.asList(SMCSpeedTest.LATENCY_TEST_STARTED, SMCSpeedTest.LATENCY_UPDATE,
                SMCSpeedTest.LATENCY_TEST_COMPLETED, SMCSpeedTest.DOWNLOAD_TEST_STARTED,
                SMCSpeedTest.DOWNLOAD_STATISTICS, SMCSpeedTest.DOWNLOAD_TEST_COMPLETED,
                SMCSpeedTest.UPLOAD_TEST_STARTED, SMCSpeedTest.UPLOAD_STATISTICS,
                SMCSpeedTest.UPLOAD_TEST_COMPLETED, SMCSpeedTest.CONNECTION_TEST_COMPLETED),
                firstSeen(recorder.states));
        SMCSpeedTestStats stats = (SMCSpeedTestStats) recorder.stats;
        assertEquals(10, stats.getPacketsTx());
        assertTrue(stats.getLatency() > 0 && stats.getAverageRttTime() >= stats.getLatency());
        assertTrue(stats.getDownloadDataBytes() > 0 && stats.getDownloadDataBytes() <= mServer.getBytesSent());
        assertEquals(stats.mDownloadDataBytes * 8e9 / stats.mDownloadTimeTaken, stats.getAverageDownloadRate(),
                stats.getAverageDownloadRate() * 1e-6 + 8);
        assertTrue(mServer.getBytesReceived() > 0 && mServer.getBytesReceived() <= stats.getUploadDataBytes());
        assertTrue(stats.getAverageUploadRate() > 0);
        assertNotNull(stats.getSpeedQuality());
    }

    @Test
    public void latencyTestReportsTheLatencyAndCancelStopsARunningTest() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Recorder cancelled = new Recorder();
        SMCSpeedTest test = new SMCSpeedTest(context);
        test.startTest(cancelled);
        test.cancel();
        Recorder latency = new Recorder();
        new SMCSpeedTest(context).startLatencyTest(latency);

        runUntil(latency, 30000, SMCSpeedTest.LATENCY_TEST_COMPLETED);
        assertEquals(Arrays.asList(SMCSpeedTest.LATENCY_TEST_STARTED, SMCSpeedTest.LATENCY_UPDATE,
                SMCSpeedTest.LATENCY_TEST_COMPLETED), firstSeen(latency.states));
        assertTrue(latency.stats.getLatency() > 0);
        assertEquals(0, latency.stats.getPacketLossPercentage());

        runUntil(cancelled, 2000, SMCSpeedTest.LATENCY_TEST_COMPLETED);
        assertFalse(cancelled.saw(SMCSpeedTest.LATENCY_TEST_COMPLETED));
        assertFalse(cancelled.saw(SMCSpeedTest.DOWNLOAD_TEST_STARTED));
    }

    @Test
    public void aServerThatFailsFirstDoesNotFailTheTestAnotherServerPasses() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<URL> servers = Config.getInstance(context).getConnectionProfiler().getDownloadServerList();
        servers.add(0, new URL("http://no-such-server.invalid"));
        Field pingFailed = LatencyAsyncTask.class.getDeclaredField("mIsPingUtilityFailed");
        pingFailed.setAccessible(true);
        try {
            Recorder recorder = new Recorder();
            new SMCSpeedTest(context).startTest(recorder);
            runUntil(recorder, 30000, SMCSpeedTest.LATENCY_TEST_COMPLETED);

            assertTrue(recorder.saw(SMCSpeedTest.LATENCY_TEST_COMPLETED));
            // no failure before the latency completes (the download after it has no server here)
            int completed = recorder.states.indexOf(SMCSpeedTest.LATENCY_TEST_COMPLETED);
            assertFalse(recorder.states.subList(0, completed).contains(SMCSpeedTest.CONNECTION_TEST_FAILED));
        } finally {
            servers.remove(0);
            // the failed ping sends every later latency task of the process to the fallback
            pingFailed.set(null, false);
        }
    }

    @Test
    public void testFailsWhenTheServerIsDown() throws Exception {
        Recorder recorder = new Recorder();
        new SMCSpeedTest(RuntimeEnvironment.getApplication()).startTest(recorder);
        runUntil(recorder, 30000, SMCSpeedTest.CONNECTION_TEST_FAILED, SMCSpeedTest.DOWNLOAD_TEST_COMPLETED);

        assertTrue(recorder.saw(SMCSpeedTest.DOWNLOAD_TEST_STARTED));
        assertTrue(recorder.saw(SMCSpeedTest.CONNECTION_TEST_FAILED));
        assertFalse(recorder.saw(SMCSpeedTest.DOWNLOAD_TEST_COMPLETED));
        // the other download tasks fail too, and the test is failed once
        runUntil(recorder, 3000);
        assertEquals(1, Collections.frequency(recorder.states, SMCSpeedTest.CONNECTION_TEST_FAILED));
    }
}
