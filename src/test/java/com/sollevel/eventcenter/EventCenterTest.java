package com.sollevel.eventcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sollevel.events.DeviceMovingEvent;
import com.sollevel.events.OMEvent;
import com.sollevel.events.OMScreenEvent;
import com.sollevel.receiver.OMEventReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventCenterTest {

    private static class Recorder<T> extends OMEventReceiver<T> {
        final List<T> events = new ArrayList<>();

        @Override
        public void onEvent(T event) {
            events.add(event);
        }
    }

    @Test
    public void broadcastReachesTheReceiversOfItsClassOnly() {
        EventCenter center = EventCenter.getInstance();
        Recorder<DeviceMovingEvent> moving1 = new Recorder<>();
        Recorder<DeviceMovingEvent> moving2 = new Recorder<>();
        Recorder<OMScreenEvent> screen = new Recorder<>();
        center.subscribe(DeviceMovingEvent.class, moving1);
        center.subscribe(DeviceMovingEvent.class, moving2);
        center.subscribe(OMScreenEvent.class, screen);

        DeviceMovingEvent event = new DeviceMovingEvent(true);
        center.broadcast(event);
        center.broadcast(new OMEvent());
        assertSame(event, moving1.events.get(0));
        assertEquals(1, moving1.events.size());
        assertEquals(1, moving2.events.size());
        assertTrue(screen.events.isEmpty());

        center.unsubscribe(moving1);
        center.unsubscribe(moving2);
        center.unsubscribe(screen);
        center.broadcast(new DeviceMovingEvent(false));
        assertEquals(1, moving1.events.size());
    }
}
