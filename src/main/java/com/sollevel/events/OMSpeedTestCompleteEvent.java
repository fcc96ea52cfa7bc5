/*
 * Event describing a finished speed test: its stats, mode, media type, end time, status code and
 * whether a user started it, all fixed at construction. getTestType turns the mode into a number
 * for callers that want an int instead of the enum.
 */
package com.sollevel.events;

import com.fendatro.smartconnect.connection.speedtest.SMCSpeedTest;
import com.fendatro.smartconnect.connection.speedtest.SMCSpeedTestStats;

/**
 * Event for a completed speed test.
 */

public class OMSpeedTestCompleteEvent extends OMEvent {

    private final String mMediaType;
    private final long mEndTime;
    private final boolean mIsUserTriggered;
    private final SMCSpeedTestStats mSMCSpeedTestStats;
    private final int mStatusCode;
    private final SMCSpeedTest.EnumSpeedTestMode mTestType;

    public OMSpeedTestCompleteEvent(SMCSpeedTestStats smcSpeedTestStats, boolean isUserTriggered, 
            SMCSpeedTest.EnumSpeedTestMode testType, String mediaType, long endTime, int statusCode) {
        mSMCSpeedTestStats = smcSpeedTestStats;
        mTestType = testType;
        mIsUserTriggered = isUserTriggered;
        mMediaType = mediaType;
        mEndTime = endTime;
        mStatusCode = statusCode;
    }
    public SMCSpeedTestStats getSMCSpeedTestStats() {
        return mSMCSpeedTestStats;
    }
    public SMCSpeedTest.EnumSpeedTestMode getTestMode() {
        return mTestType;
    }
    /**
     * FULL_TEST gives 2 and LATENCY_ONLY gives 0; any other mode, a null mode included, falls
     * through to 1.
     */
    public int getTestType() {
        if (mTestType == SMCSpeedTest.EnumSpeedTestMode.FULL_TEST) {
            return 2;
        } else if (mTestType == SMCSpeedTest.EnumSpeedTestMode.LATENCY_ONLY) {
            return 0;
        }else{
            return 1;
        }
    }
    public boolean getIsUserTriggered() {
        return mIsUserTriggered;
    }
    public String getMediaType() {
        return mMediaType;
    }
    public long getEndTime() {
        return mEndTime;
    }
    public int getStatusCode() {
        return mStatusCode;
    }

}
