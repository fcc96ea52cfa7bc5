package com.sollevel.events;

/**
 * Marks the start of a speed test. It records the network type as text and whether that network is
 * an iPass network.
 */
public class OMSpeedTestStartedEvent extends OMEvent {

    private String mNetworkType;
    private boolean mIsIpassNw;

    /**
     * Speed Test Started Event with network type as parameter;
     * @param networkType
     * @param isIpassNw
     */
    public OMSpeedTestStartedEvent(String networkType, boolean isIpassNw) {
        mNetworkType = networkType;
        mIsIpassNw = isIpassNw;
    }

    /**
     * returns network type as string
     */
    public String getNetworkType() {
        return mNetworkType;
    }

    /**
     * Value passed to the constructor, unchanged.
     */
    public boolean isIpassNw() {
        return mIsIpassNw;
    }
}
