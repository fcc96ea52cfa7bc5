/*
 * Holds the outcome of one speed-test step. It is either a byte count with the time taken, or a
 * ping output string, together with a success flag. The constructor that built it decides which
 * getters carry data, while the others stay 0 or null. A server URL can be attached afterwards
 * through setServer.
 */
package com.fendatro.smartconnect.connection.speedtest;

import java.net.URL;

/**
 * class to store the result with time taken,
 * number of bytes processed and server value initialized
 */
final class ConnectionQualityResult {
    private long mDataBytes;
    private long mTimeTaken;
    private URL mServerUrl;
    private boolean mStatus;
    private String mPingOutput;

    public ConnectionQualityResult(long dataByte, long timetaken, boolean status) {
        this.mDataBytes = dataByte;
        this.mTimeTaken = timetaken;
        this.mStatus = status;
    }

    /**
     * Ping results leave mDataBytes and mTimeTaken at 0 and mServerUrl null until setServer is
     * called.
     */
    public ConnectionQualityResult(String pingOutput, boolean status) {
        this.mPingOutput = pingOutput;
        mStatus = status;
    }

    public void setServer(URL url) {
        this.mServerUrl = url;
    }

    public String getPingOutput() {
        return mPingOutput;
    }

    public long getDataBytes() {
        return mDataBytes;
    }

    public long getTimeTaken() {
        return mTimeTaken;
    }

    public boolean getStatus() {
        return mStatus;
    }

    public URL getServer() {
        return mServerUrl;
    }
}
