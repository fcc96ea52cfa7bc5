package com.sollevel.sqm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.fendatro.smartconnect.SolleVel;
import com.fendatro.smartconnect.activation.SMCActivation;
import com.fendatro.smartconnect.connection.speedtest.SMCSpeedTestStats;
import com.sollevel.conn.ConnectFlow;
import com.sollevel.data.ApplicationPrefs;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMSpeedTestCompleteEvent;
import com.sollevel.receiver.OMEventReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import activation.ActivationServer;
import amion.AmIOnServer;
import speedtest.SpeedTestServer;
import sqm.SqmCollectorServer;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestRecordTest {

    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The SDK's own speed test after a connect goes to the SQM collector as one quality record. */
    @Test
    public void automaticSpeedTestAfterAConnectIsSentToSqm() throws Exception {
        Application ctx = RuntimeEnvironment.getApplication();
        ActivationServer activation = new ActivationServer(new File(System.getProperty("stub.data")));
        AmIOnServer amIOn = new AmIOnServer(0);
        SpeedTestServer speedTest = new SpeedTestServer(SpeedTestServer.DEFAULT_PORT);
        SqmCollectorServer collector = new SqmCollectorServer();
        try {
            SolleVel.initialize("host-key", ctx);
            new SMCActivation("TKN-4711-DEMO").activate(new SMCActivation.ISCActivationListener() {
                @Override
                public void onPostProgress() {
                }

                @Override
                public void onSuccess() {
                }

                @Override
                public void onFail(int errorCode, String errorString) {
                }
            });
            for (int i = 0; i < 500 && ApplicationPrefs.getInstance(ctx).getAppActivatedState() != 2; i++)
                idle(1);
            final List<SMCSpeedTestStats> measured = Collections.synchronizedList(new ArrayList<SMCSpeedTestStats>());
            EventCenter.getInstance().subscribe(OMSpeedTestCompleteEvent.class, new OMEventReceiver<OMSpeedTestCompleteEvent>() {
                @Override
                public void onEvent(OMSpeedTestCompleteEvent event) {
                    measured.add(event.getSMCSpeedTestStats());
                }
            });
            ConnectFlow flow = new ConnectFlow(amIOn.url("/generate_204")).attach();
            flow.connectOpen("Lounge");
            for (int i = 0; i < 3000 && collector.getRecords().isEmpty(); i++)
                idle(1);
            idle(20);

            List<Map<String, String>> records = collector.getRecords();
            assertEquals(1, records.size());
            SMCSpeedTestStats stats = measured.get(0);
            assertEquals(String.valueOf((int) stats.getAverageDownloadRate()), records.get(0).get("downloadRate"));
            assertEquals(String.valueOf((int) stats.getAverageUploadRate()), records.get(0).get("uploadRate"));
            assertEquals(String.valueOf((int) stats.getAverageRttTime()), records.get(0).get("latency"));
            assertEquals("Success", records.get(0).get("testStatus"));
        } finally {
            collector.stop();
            speedTest.stop();
            amIOn.stop();
            activation.stop();
        }
    }
}
