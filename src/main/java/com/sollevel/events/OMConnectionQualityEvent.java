package com.sollevel.events;

import com.fendatro.smartconnect.connection.speedtest.SMCSpeedTestStats;

/**
 * Result of a connection quality (speed) test run for a connection session.
 */
public class OMConnectionQualityEvent extends OMEvent {

    private final SMCSpeedTestStats mStats;
    private final String mSessionId;
    private final boolean mIsSucceed;

    public OMConnectionQualityEvent(SMCSpeedTestStats stats, String sessionId, boolean isSucceed) {
        mStats = stats;
        mSessionId = sessionId;
        mIsSucceed = isSucceed;
    }

    public SMCSpeedTestStats getStats() {
        return mStats;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public boolean getIsSucceed() {
        return mIsSucceed;
    }
}
