/*
 * Holds the results of one speed test and converts them to and from a JSON object with short keys.
 * Values enter through the chained Builder setters, and build copies them into the record's
 * fields. getJSONObject writes them out, and fromJson reads such an object back through a builder
 * obtained from RecordFactory. Sizes, times and speeds start at -1 in the builder and are written
 * only when above zero, so a test that skipped upload or download leaves those keys out.
 */
package com.sollevel.demeter.record;

import com.sollevel.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to define Speed test related data.
 */
public class SpeedRecord extends Record
{
    private static final String TAG = "SpeedRecord";
    private final int mTestType;
    private int mStatusCode;
    private final int mPacketLoss;

    private final double mLatency;
    private final double mDownloadMegaBytes;
    private final double mUploadMegaBytes;
    private final double mUploadSpeed;
    private final double mDownloadSpeed;

    private final String mMedia;
    private final String mURL;
    /**
     * Nested record written under "mb"; it is set only through Builder.addMobileRecord, and
     * fromJson does not set it.
     */
    private MobileRecord mMobileRecord;
    /**
     * Multiplying by this turns bytes into megabytes of 1048576 bytes each: 1048576 bytes give
     * about 1.0, and 524288 bytes give about 0.5.
     */
    private static final double BYTES_TO_MEGABYTES = 9.53674316e-07;

    //Indicates the mode the test was done.
    private final int mMode;

    //Time taken by the upload and download tests.
    private final long mUploadTimes;
    private final long mDownloadTime;

    private SpeedRecord(Builder builder)
    {
        super(builder);
        mMode = builder.mMode;
        mLatency =  builder.mLatency;
        mPacketLoss = builder.mPacketLoss;
        mDownloadMegaBytes = builder.mDownloadMegaBytes;
        mDownloadTime = builder.mDownloadTimeTaken;
        mUploadMegaBytes = builder.mUploadMegaBytes;
        mUploadTimes = builder.mUploadTimeTaken;
        mUploadSpeed = builder.mUploadSpeed;
        mDownloadSpeed = builder.mDownloadSpeed;
        mMedia = builder.mMedia;
        mURL =  builder.mURL;
        mTestType = builder.mTestType;
        mStatusCode = builder.mStatusCode;
        mMobileRecord = builder.mMobileRecord;
    }

    @Override
    public JSONObject getJSONObject()
    {
        JSONObject speedRecord = new JSONObject();
        try
        {
            speedRecord.put("st", mStartTimeStamp);
            speedRecord.put("md", mMedia);
            speedRecord.put("m", mMode);
            speedRecord.put("tp", mTestType);
            speedRecord.put("sc", mStatusCode);
            speedRecord.put("ur", mURL);
            // org.json rejects NaN with a JSONException, which would skip every key after this
            // one. A missing "l" read by fromJson becomes NaN and so stays missing, while a
            // latency never set on the builder is 0 and is written.
            if (!Double.isNaN(mLatency))
                speedRecord.put("l", mLatency);
            speedRecord.put("pl", mPacketLoss);
            // Putting a null value removes the key, so "mb" is absent when there is no mobile
            // record.
            speedRecord.put("mb", mMobileRecord != null ? mMobileRecord.getJSONObject() : null);
            // The builder default of -1 and a value of 0 both fail this test, and so does NaN,
            // because NaN > 0 is false. The same holds for the time and speed checks below, so
            // unset or unmeasured values are omitted.
            if (mUploadMegaBytes > 0)
                speedRecord.put("ups", mUploadMegaBytes);

            if (mDownloadMegaBytes > 0)
                speedRecord.put("dss", mDownloadMegaBytes);

            if (mUploadTimes > 0)
                speedRecord.put("upt", mUploadTimes);

            if (mDownloadTime > 0)
                speedRecord.put("dst", mDownloadTime);

            if (mDownloadSpeed > 0)
                speedRecord.put("ds", mDownloadSpeed);

            if (mUploadSpeed > 0)
                speedRecord.put("up", mUploadSpeed);

            // "et" is put last, so a JSONException in any earlier put leaves it out of the
            // returned object.
            speedRecord.put("et", mEndTimeStamp);
        }
        catch (JSONException e)
        {
           // The object built so far is still returned, holding only the keys put before the
           // failure.
           Log.e(TAG,"JSONException:", e.getMessage());
        }
        return speedRecord;
    }

    /**
     * Returns null for null input. Missing int keys and "st"/"et" read as 0 and are written again
     * as 0. Missing size and time keys read as 0, and missing "l", "ds" and "up" read as NaN, so
     * getJSONObject leaves all of these out again.
     */
    public static SpeedRecord fromJson(JSONObject jsonObject)
    {
        SpeedRecord speedRecord = null;
        if (jsonObject != null)
        {
            // The cast needs RecordFactory to return a SpeedRecord.Builder for SPEED_TEST; any
            // other builder type throws ClassCastException.
            SpeedRecord.Builder builder = (Builder) RecordFactory.createBuilder(RecordType.SPEED_TEST);
            builder.addStartTimeStamp(jsonObject.optLong("st")).addEndTimeStamp(jsonObject.optLong("et"));
            // The byte setters here get the stored megabyte values truncated to long and scale
            // them again. For example, "ups": 2.5 gives optLong 2 and about 1.9e-6 megabytes, and
            // the assignments below then replace that result with 2.5.
            builder.addMedia(jsonObject.optString("md")).addMode(jsonObject.optInt("m"))
                    .addTestType(jsonObject.optInt("tp")).addStatusCode(jsonObject.optInt("sc"))
                    .addServerURL(jsonObject.optString("ur")).addLatency(jsonObject.optDouble("l"))
                    .addPacketLoss(jsonObject.optInt("pl")).addUploadDataBytes(jsonObject.optLong("ups"))
                    .addDownloadDataBytes(jsonObject.optLong("dss")).addUploadTimeTaken(jsonObject.optLong("upt"))
                    .addDownloadTimeTaken(jsonObject.optLong("dst")).addDownloadSpeed(jsonObject.optDouble("ds"))
                    .addUploadSpeed(jsonObject.optDouble("up"));
            // The size keys already hold megabytes, so they are stored without conversion.
            builder.mUploadMegaBytes = jsonObject.optDouble("ups", 0);
            builder.mDownloadMegaBytes = jsonObject.optDouble("dss", 0);
            speedRecord = builder.build();
        }
        return speedRecord;
    }

    /**
     * Builder class for SpeedRecord class.
     */
    public static class Builder extends Record.Builder
    {
        private int mMode;
        private double mLatency;
        private int mTestType;
        private int mStatusCode;
        private String mURL;
        private int mPacketLoss;
        /**
         * -1 means not measured; getJSONObject writes these six values only when they are above
         * zero.
         */
        private double mDownloadMegaBytes = -1;
        private long mDownloadTimeTaken = -1;
        private double mUploadMegaBytes = -1;
        private long mUploadTimeTaken = -1;
        private double mUploadSpeed = -1;
        private double mDownloadSpeed = -1;

        private String mMedia;
        private MobileRecord mMobileRecord;

        private static final int DOWNLOAD_TEST_COMPLETED = 1;
        private static final int UPLOAD_TEST_COMPLETED = 2;

        public Builder()
        {
        }

        public Builder addMode(int mode)
        {
            mMode = mode;
            return this;
        }

        public Builder addLatency(double latency)
        {
            mLatency = latency;
            return this;
        }

        public Builder addPacketLoss(int packetLoss)
        {
            mPacketLoss = packetLoss;
            return this;
        }

        /**
         * Converts on entry, so the stored value is in megabytes: 10485760 bytes become 10.0. A
         * long times a double is computed as a double, so large counts do not overflow.
         */
        public Builder addDownloadDataBytes(long downloadBytes)
        {
            mDownloadMegaBytes = downloadBytes * BYTES_TO_MEGABYTES;
            return this;
        }

        public Builder addDownloadTimeTaken(long timeTaken)
        {
            mDownloadTimeTaken = timeTaken;
            return this;
        }

        /**
         * Same conversion as the download size: 5242880 bytes become 5.0 megabytes.
         */
        public Builder addUploadDataBytes(long uploadBytes)
        {
            mUploadMegaBytes = uploadBytes * BYTES_TO_MEGABYTES;
            return this;
        }

        public Builder addDownloadSpeed(double downloadSpeed)
        {
            mDownloadSpeed = downloadSpeed;
            return this;
        }

        public Builder addUploadSpeed(double uploadSpeed)
        {
            mUploadSpeed = uploadSpeed;
            return  this;
        }

        public Builder addUploadTimeTaken(long timeTaken)
        {
            mUploadTimeTaken = timeTaken;
            return this;
        }

        public Builder addMedia(String media)
        {
            mMedia = media;
            return this;
        }

        public Builder addServerURL(String URL)
        {
            mURL = URL;
            return this;
        }

        public Builder addTestType(int testType)
        {
            mTestType = testType;
            return this;
        }

        public Builder addStatusCode(int statusCode)
        {
            mStatusCode = statusCode;
            return this;
        }

        public Builder addMobileRecord(MobileRecord mobileRecord)
        {
            mMobileRecord = mobileRecord;
            return this;
        }


        @Override
        public SpeedRecord build()
        {
            // The values are copied into the record's fields at this point, so later setter calls
            // on this builder do not change an already built record.
            return new SpeedRecord(this);
        }

    }
}
