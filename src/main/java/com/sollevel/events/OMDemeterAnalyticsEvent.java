package com.sollevel.events;

/**
 * Sent after each Demeter record file is written: true for an active or session record, false for
 * an inactive one.
 */
public class OMDemeterAnalyticsEvent extends OMEvent {

    private final boolean mIsActive;

    public OMDemeterAnalyticsEvent(boolean isActive) {
        mIsActive = isActive;
    }
}
