package com.sollevel.themis;

import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMThemisFindAPResponseEvent;
import com.sollevel.receiver.OMEventReceiver;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Collects the OMThemisFindAPResponseEvents broadcast while it is subscribed. */
class FindAPResponses extends OMEventReceiver<OMThemisFindAPResponseEvent> {

    private final LinkedBlockingQueue<OMThemisFindAPResponseEvent> mEvents = new LinkedBlockingQueue<>();

    FindAPResponses() {
        EventCenter.getInstance().subscribe(OMThemisFindAPResponseEvent.class, this);
    }

    @Override
    public void onEvent(OMThemisFindAPResponseEvent event) {
        mEvents.add(event);
    }

    /** The next event, or null after 30 s. */
    OMThemisFindAPResponseEvent next() throws InterruptedException {
        return mEvents.poll(30, TimeUnit.SECONDS);
    }

    /** True when no event comes within the time. */
    boolean noneWithin(long millis) throws InterruptedException {
        return mEvents.poll(millis, TimeUnit.MILLISECONDS) == null;
    }

    void stop() {
        EventCenter.getInstance().unsubscribe(this);
    }
}
