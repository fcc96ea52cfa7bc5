package com.sollevel.controller;

import static com.sollevel.conn.wlan.TestNetworks.network;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMConnectionProgressEvent;
import com.sollevel.events.OMSpeedTestCompleteEvent;
import com.sollevel.receiver.OMEventReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import speedtest.SpeedTestServer;

@RunWith(RobolectricTestRunner.class)
public class SMCControllerTest {

    private SpeedTestServer mServer;

    @After
    public void stopServer() {
        if (mServer != null)
            mServer.stop();
    }

    private static void connected() {
        EventCenter.getInstance().broadcast(new OMConnectionProgressEvent(EnumConnectionStatus.CONNECTED,
                network("CafeNet", null), EnumConnectionMode.USER_CONN, 0, null, null, null));
    }

    private static void runUntil(List<OMSpeedTestCompleteEvent> done, int count, int maxMs) throws InterruptedException {
        for (int i = 0; i < maxMs / 20 && done.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** A Wi-Fi connect starts a speed test; once it has finished, the next connect starts another. */
    @Test
    public void wifiConnectStartsOneSpeedTestAtATime() throws Exception {
        mServer = new SpeedTestServer(SpeedTestServer.DEFAULT_PORT);
        final List<OMSpeedTestCompleteEvent> done = new ArrayList<>();
        EventCenter.getInstance().subscribe(OMSpeedTestCompleteEvent.class, new OMEventReceiver<OMSpeedTestCompleteEvent>() {
            @Override
            public void onEvent(OMSpeedTestCompleteEvent event) {
                done.add(event);
            }
        });
        SMCController.getInstance(RuntimeEnvironment.getApplication());

        connected();
        runUntil(done, 1, 60000);
        assertEquals(1, done.size());

        connected();
        runUntil(done, 2, 60000);
        assertEquals(2, done.size());
    }
}
