package com.fendatro.smartconnect.connection.speedtest;

import java.net.URL;

/**
 * Holds latency figures. The protected fields are filled in by package code, and this class only
 * exposes them.
 */
public class SMCLatencyTestStats {
    private static String TAG = "SMCLatencyTestStats";

    /**
     * Stores the state of the current connection.
     */
    protected String mState;

    /**
     * Server to run ping test.
     */
    protected URL mLatencyServer;

    /**
     * Keeps track of the packets received during latency test.
     */
    protected int mPacketsRx;

    /**
     * Keeps track of the packets sent during latency test.
     */
    protected int mPacketsTx;

    /**
     * Keeps track of latency packet loss percentage.
     */
    protected int mPacketsLossPercent;

    /**
     * Keeps track of limited latency progress during latency test.
     */
    protected float mLatencyUpdate = 0;

    /**
     * Keeps average Round Trip time.
     */
    protected float mAverageRTT;

    /**
     * Keeps Round Trip time for all the ping test data.
     */
    protected int mTotalRttTime;

    /**
     * Keeps minimum ping round trip time
     */
    protected float mMinRttTime;

    /**
     * Keeps maximum ping round trip time
     */
    protected float mMaxRttTime;

    /**
     * Keeps track of start time of speed test.
     */
    protected long mStartTime;

    /**
     * Constructor
     */
    protected SMCLatencyTestStats(String state) {
        // Only state and average RTT are set here. Every other field keeps its Java default of
        // zero or null until filled in.
        mState = state;
        mAverageRTT = 0.0f;
    }

    /**
     * Method to get connection monitor state.
     */
    public String getState() {
        return mState;
    }

    /**
     * Method to get latency server
     */
    public URL getLatencyServer() {
        return mLatencyServer;
    }

    /**
     * Method to get number of packets received.
     */
    public int getPacketsRx() {
        return mPacketsRx;
    }

    /**
     * Method to get number of packets sent.
     */
    public int getPacketsTx() {
        return mPacketsTx;
    }

    /**
     * Method to get packet loss percentage.
     */
    public int getPacketLossPercentage() {
        return mPacketsLossPercent;
    }

    /**
     * Method to get average round trip time.
     */
    public float getAverageRttTime() {
        return mAverageRTT;
    }

    /**
     * Method to get latency value (minimum round trip time).
     */
    public float getLatency() {
        // The reported latency is the minimum round trip, not the average.
        return mMinRttTime;
    }

    /**
     * Limited update during latency test.
     */
    public float getLatencyUpdate() {
        return mLatencyUpdate;
    }

    /**
     * Method to get latency start time
     */
    public long getStartTime() {
        return mStartTime;
    }
}
