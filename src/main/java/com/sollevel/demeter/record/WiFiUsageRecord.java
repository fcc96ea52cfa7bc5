/*
 * Holds received and transmitted byte counts for WiFi and converts them to and from a JSON object
 * under "rxb" and "txb". Both counts are always written. fromJson reads an absent key as 0, so a
 * round trip turns a missing count into an explicit 0.
 */
package com.sollevel.demeter.record;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WIFI Usage statisitcs record
 */
public class WiFiUsageRecord extends Record
{
    private static final String TAG = "OM.WiFiUsageRecord";
    private long mReceivedBytes;
    private long mTransferredBytes;

    public WiFiUsageRecord(Builder builder)
    {
        super(builder);
        this.mReceivedBytes = builder.mReceivedBytes;
        this.mTransferredBytes = builder.mTransferredBytes;
    }

    @Override
    public JSONObject getJSONObject()
    {
        JSONObject resultJSON = new JSONObject();
        try
        {
            // The counts are longs, so no NaN check is needed here, unlike the double-valued
            // records.
            resultJSON.put("rxb",mReceivedBytes);
            resultJSON.put("txb",mTransferredBytes);
        }
        catch (JSONException jsonEx)
        {
            Log.e(TAG, jsonEx.getMessage());
        }

        return resultJSON;
    }

    public static WiFiUsageRecord fromJson(JSONObject wifiUsageRecordObj)
    {
        WiFiUsageRecord record = null;

        if(wifiUsageRecordObj != null)
        {
            // The cast needs RecordFactory to return WiFiUsageRecord.Builder for
            // WIFI_USAGE_RECORD; any other type throws ClassCastException.
            WiFiUsageRecord.Builder builder = (WiFiUsageRecord.Builder)RecordFactory.createBuilder(RecordType.WIFI_USAGE_RECORD);
            // optLong truncates a fractional number, so 12.7 becomes 12, and it gives 0 for an
            // absent key.
            builder.setReceivedBytes(wifiUsageRecordObj.optLong("rxb"))
                    .setTransferredBytes(wifiUsageRecordObj.optLong("txb"));

            record = builder.build();
        }

        return record;
    }

    public static class Builder extends Record.Builder
    {
        private long mReceivedBytes;
        private long mTransferredBytes;

        public Builder()
        {

        }

        public Builder setReceivedBytes(long receivedBytes)
        {
            mReceivedBytes = receivedBytes;
            return this;
        }

        public Builder setTransferredBytes(long transferredBytes)
        {
            mTransferredBytes = transferredBytes;
            return this;
        }

        @Override
        public WiFiUsageRecord build()
        {
            return new WiFiUsageRecord(this);
        }
    }
}
