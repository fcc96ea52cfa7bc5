package com.sollevel.osplugin.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.location.LocationManager;

import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMLocationEvent;
import com.sollevel.events.OMLocationRequestEvent;
import com.sollevel.receiver.OMEventReceiver;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationRequestTest {

    /** A location request (Demeter's, when Wi-Fi gets an address) brings a fresh location event. */
    @Test
    public void locationRequestBringsAFreshFix() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager manager = DeviceLocation.enable(app);
        final LinkedBlockingQueue<OMLocationEvent> fixes = new LinkedBlockingQueue<>();
        EventCenter.getInstance().subscribe(OMLocationEvent.class, new OMEventReceiver<OMLocationEvent>() {
            @Override
            public void onEvent(OMLocationEvent event) {
                fixes.add(event);
            }
        });
        LocationHelper.getInstance(app);

        OMLocationRequestEvent request = new OMLocationRequestEvent(0, 0, true);
        request.setForceUpdate(true);
        EventCenter.getInstance().broadcast(request);
        DeviceLocation.fix(manager, 48.85, 2.35);

        OMLocationEvent event = fixes.poll(10, TimeUnit.SECONDS);
        assertTrue("no location event", event != null);
        assertEquals(48.85, Double.parseDouble(event.getLat()), 1e-9);
    }
}
