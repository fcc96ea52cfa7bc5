package com.sollevel.events;

/** The host app came to the foreground or went to the background. */
public class AppVisibilityEvent extends OMEvent {

    private final boolean mInForeground;

    public AppVisibilityEvent(boolean inForeground) {
        mInForeground = inForeground;
    }

    public boolean isInForeground() {
        return mInForeground;
    }
}
