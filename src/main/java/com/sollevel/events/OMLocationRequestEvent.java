package com.sollevel.events;

/**
 * Asks the location side for a location update: one update or several, and whether a recent cached
 * fix may answer it (not when forced).
 */
public class OMLocationRequestEvent extends OMEvent {

    private final int mInterval;
    private final int mPriority;
    private final boolean mMonoUpdate;
    private boolean mForceUpdate;

    public OMLocationRequestEvent(int interval, int priority, boolean monoUpdate) {
        mInterval = interval;
        mPriority = priority;
        mMonoUpdate = monoUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        mForceUpdate = forceUpdate;
    }

    public boolean isMonoUpdate() {
        return mMonoUpdate;
    }

    public boolean isForceUpdate() {
        return mForceUpdate;
    }
}
