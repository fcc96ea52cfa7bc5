package com.fendatro.smartconnect.connection.speedtest;

import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;

import java.net.URL;
import java.util.concurrent.TimeUnit;

/**
 * Speed test parameters class.
 */
public class SMCSpeedTestStats extends SMCLatencyTestStats implements Comparable<SMCSpeedTestStats>{
    private static String TAG = "SMCSpeedTestStats";

    protected SPEED_QUALITY mSpeedQuality;

    /**
     * Values are declared from lowest to highest, so ordinal order follows quality. The
     * constructor starts every instance at FAIR.
     */
    public static enum SPEED_QUALITY {
        FAIR,
        GOOD,
        VERY_GOOD,
        EXCELLENT,
    }

    /**
     * Internal constant to convert bytes to bits.
     */
    private static final int BYTE_TO_BIT = 8;

    /**
     * Keeps track of current download rate
     */
    protected double mDownloadRate = 0;

    /**
     * Keeps track of download progress percentage
     */
    protected int mDownloadPercent = 0;

    /**
     * Keeps track of average download rate.
     */
    protected double mAverageDownloadRate = 0;

    /**
     * Keeps track of current upload rate
     */
    protected double mUploadRate = 0;

    /**
     * Keeps track of upload progress percentage
     */
    protected int mUploadPercent = 0;

    /**
     * Keeps track of average upload rate.
     */
    protected double mAverageUploadRate = 0;

    /**
     * Server to run upload/download test.
     */
    protected URL mUploadServer;

    /**
     * Download data bytes
     */
    protected long mDownloadDataBytes = 0;

    protected long mDownloadPGDataBytes = 0;

    /**
     * Time taken to download data bytes
     */
    protected long mDownloadTimeTaken = 0;

    protected long mDownloadPGTimeTaken = 0;

    /**
     * Upload data bytes
     */
    protected long mUploadDataBytes = 0;

    /**
     * Time taken to upload data bytes
     */
    protected long mUploadTimeTaken = 0;

    /**
     * Constructor
     */
    SMCSpeedTestStats(String state) {
        // super sets state and average RTT. This constructor then resets all rates, progress
        // values and byte and time counters to zero.
        super(state);

        mSpeedQuality = SPEED_QUALITY.FAIR;
        mAverageDownloadRate = 0;
        mAverageUploadRate = 0;

        mDownloadRate = 0;
        mUploadRate = 0;

        mUploadPercent = 0;
        mDownloadPercent = 0;

        mDownloadDataBytes = 0;
        mDownloadTimeTaken = 0;

        mUploadDataBytes = 0;
        mUploadTimeTaken = 0;
    }

    @Override
    public String getState() {
        return mState;
    }

    public SPEED_QUALITY getSpeedQuality() {
        return mSpeedQuality;
    }

    @Override
    public URL getLatencyServer() {
        return mLatencyServer;
    }

    public URL getUploadServer() {
        return mUploadServer;
    }

    @Override
    public int getPacketsRx() {
        return mPacketsRx;
    }

    @Override
    public int getPacketsTx() {
        return mPacketsTx;
    }

    /**
     * Method to get download progress percentage.
     */
    public int getDownloadProgress() { return mDownloadPercent; }

    /**
     * Method to get download rate.
     */
    public double getDownloadRate() {
        // Rates are stored in bytes and returned in bits, so a stored 125,000 is returned as
        // 1,000,000.
        return mDownloadRate * BYTE_TO_BIT;
    }

    /**
     * Method to get average download speed.
     */
    public double getAverageDownloadRate() {
        return mAverageDownloadRate * BYTE_TO_BIT;
    }

    /**
     * Method to get upload progress percentage.
     */
    public int getUploadProgress() { return mUploadPercent; }

    /**
     * Method to get upload rate.
     */
    public double getUploadRate()  {
        return mUploadRate * BYTE_TO_BIT;
    }

    /**
     * Method to get average upload speed.
     */
    public double getAverageUploadRate() {
        return mAverageUploadRate * BYTE_TO_BIT;
    }

    /**
     * Method to get download data bytes.
     */
    public long getDownloadDataBytes() {
        return mDownloadDataBytes;
    }

    /**
     * Method to get download time elapsed in milliseconds.
     */
    public long getDownloadTimeTaken() {
        // Times are stored in nanoseconds, and toMillis truncates: 1,999,999 ns gives 1 ms.
        return TimeUnit.NANOSECONDS.toMillis(mDownloadTimeTaken);
    }

    /**
     * Method to get upload data bytes.
     */
    public long getUploadDataBytes() {
        return mUploadDataBytes;
    }

    /**
     * Method to get upload time elapsed in milliseconds.
     */
    public long getUploadTimeTaken() {
        return TimeUnit.NANOSECONDS.toMillis(mUploadTimeTaken);
    }

    @Override
    public int compareTo(SMCSpeedTestStats speedTestResult) {
        int cmpResult = 0;

        // Orders by average round-trip time only, lowest first. Objects that differ but have equal
        // averages compare as 0.
        if (!this.equals(speedTestResult)) {
            if (mAverageRTT < speedTestResult.mAverageRTT) {
                cmpResult = -1;
            } else if (mAverageRTT > speedTestResult.mAverageRTT) {
                cmpResult = 1;
            }
        }

        return cmpResult;
    }

    @Override
    public String toString() {
        // If building the text throws, the result is an empty string.
        String latencyString = "";

        try {
            String latencyServer = "";
            if (mLatencyServer != null) {
                latencyServer = StringUtil.null2Empty(mLatencyServer.getHost());
            }

            // The text opens with "--- host statistics ---", matching ping's summary style. A null
            // server gives an empty host.
            latencyString = "--- " + latencyServer + " statistics --- " + Integer.toString(mPacketsTx)
                + " packets transmitted, " + Integer.toString(mPacketsRx)
                + " packets received, " + Integer.toString(mPacketsLossPercent)
                + "% packet loss, time " + Integer.toString(mTotalRttTime) + "ms "
                + "round-trip Time(RTT): min/avg/max " + Float.toString(mMinRttTime) + "/"
                + Float.toString(mAverageRTT) + "/" + Float.toString(mMaxRttTime)
                + " download/upload rate: " + Double.toString(mAverageDownloadRate) + "/" + Double.toString(mAverageUploadRate)
                + " download/upload data" + Long.toString(mDownloadDataBytes) + "/" + Long.toString(mUploadDataBytes);
        } catch (Exception e) {
            if (e != null) {
                Log.e(TAG, new Object[] { "Exception: ", e.getMessage() });
            }
        }

        return latencyString;
    }
}
