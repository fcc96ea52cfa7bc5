package com.sollevel.eventcenter;

import com.sollevel.events.OMEvent;

/**
 * Dispatches SDK life-cycle events through EventCenter; the number is the event's kind as the
 * caller names it (only logged).
 */
public class EventManager {

    private static EventManager sInstance;

    public static synchronized EventManager getInstance() {
        if (sInstance == null)
            sInstance = new EventManager();
        return sInstance;
    }

    public void dispatchEvent(OMEvent event, int kind) {
        android.util.Log.i("OM.EventManager", "dispatch " + event.getClass().getSimpleName() + " kind " + kind);
        EventCenter.getInstance().broadcast(event);
    }
}
