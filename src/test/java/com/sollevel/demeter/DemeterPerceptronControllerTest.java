package com.sollevel.demeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.ScanResult;

import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMDemeterPerceptronEvent;
import com.sollevel.networksvc.NetworkService;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.util.ActivityDetectionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DemeterPerceptronControllerTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final LinkedBlockingQueue<OMDemeterPerceptronEvent> mEvents = new LinkedBlockingQueue<>();

    private void scan(String... ssids) {
        List<ScanResult> results = new ArrayList<>();
        for (int i = 0; i < ssids.length; i++)
            results.add(ShadowScanResult.newInstance(ssids[i], "00:00:00:00:00:0" + i, "[ESS]", -50, 2412));
        NetworkService.getInstance(mContext).updateScanResults(results);
    }

    private OMDemeterPerceptronEvent next() throws InterruptedException {
        OMDemeterPerceptronEvent event = mEvents.poll(10, TimeUnit.SECONDS);
        assertTrue("no perceptron event", event != null);
        return event;
    }

    /** Completed scans make the perceptron start, merge, restart and (on the move) stop scan collection. */
    @Test
    public void scansDriveCollectionEvents() throws Exception {
        EventCenter.getInstance().subscribe(OMDemeterPerceptronEvent.class, new OMEventReceiver<OMDemeterPerceptronEvent>() {
            @Override
            public void onEvent(OMDemeterPerceptronEvent event) {
                mEvents.add(event);
            }
        });
        new DemeterPerceptronController(mContext);

        scan("Cafe", "Library");
        OMDemeterPerceptronEvent start = next();
        assertEquals(DemeterPerceptronController.EnumDemeterEventType.START, start.getEventType());
        assertEquals(2, start.getWifiNetworkList().size());

        scan("Cafe", "Library", "Hotel");
        OMDemeterPerceptronEvent merge = next();
        assertEquals(DemeterPerceptronController.EnumDemeterEventType.MERGE, merge.getEventType());
        assertEquals(300 + 86100 * 2 / 3, merge.getFrequency());

        scan("Airport", "Lounge");
        assertEquals(DemeterPerceptronController.EnumDemeterEventType.RESTART, next().getEventType());

        // on the move, collection stops once
        ReflectionHelpers.setStaticField(ActivityDetectionUtil.class, "mIsMoving", true);
        scan("Airport", "Lounge");
        OMDemeterPerceptronEvent stop = next();
        assertEquals(DemeterPerceptronController.EnumDemeterEventType.STOP, stop.getEventType());
        assertEquals(0, stop.getFrequency());
        scan("Station");
        assertNull(mEvents.poll(1, TimeUnit.SECONDS));
    }
}
