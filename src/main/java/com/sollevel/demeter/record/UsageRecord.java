/*
 * Combines one WiFi usage record and any number of cellular usage records into a single JSON
 * object. The Builder starts with an empty list that setCellUsageRecord appends to. build hands
 * that list and the WiFi record to the record, and getJSONObject writes each part only when it is
 * present.
 */
package com.sollevel.demeter.record;

import com.sollevel.jsonlog.activation.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class holds both WiFi usage statistics and cellular usage statistics.
 */
public class UsageRecord extends Record
{
    private static final String TAG = "OM.UsageRecord";
    private WiFiUsageRecord mWiFiUsageRecord;
    /**
     * This is the same list object the builder filled, not a copy of it.
     */
    private List<CellUsageRecord> mCellUsageRecord;

    private UsageRecord(Builder builder)
    {
        super(builder);
        this.mWiFiUsageRecord = builder.mWiFiUsageRecord;
        this.mCellUsageRecord = builder.mCellUsageRecord;
    }

    @Override
    public JSONObject getJSONObject()
    {
        JSONObject resultJSON = new JSONObject();
        try
        {
            if(mWiFiUsageRecord != null)
            {
                resultJSON.put("wifiusg", mWiFiUsageRecord.getJSONObject());
            }

            if(mCellUsageRecord != null)
            {
                JSONArray jsonArray = new JSONArray();
                for(CellUsageRecord cr : mCellUsageRecord)
                {
                    jsonArray.put(cr.getJSONObject());
                }
                // An empty list, which is the builder's default, leaves "cellusg" out instead of
                // writing an empty array.
                if(jsonArray.length() > 0)
                {
                    resultJSON.put("cellusg", jsonArray);
                }
            }
        }
        catch (JSONException jsonEx)
        {
            Log.e(TAG, jsonEx.getMessage());
        }

        return resultJSON;
    }

    public static class Builder extends Record.Builder
    {
        private WiFiUsageRecord mWiFiUsageRecord;
        private List<CellUsageRecord> mCellUsageRecord;

        public Builder()
        {
            mCellUsageRecord = new ArrayList<CellUsageRecord>();
        }

        public Builder setWifiUsageRecord(WiFiUsageRecord wiFiUsageRecord)
        {
            mWiFiUsageRecord = wiFiUsageRecord;
            return this;
        }

        /**
         * Appends to what earlier calls added, so calling twice keeps the entries of both lists; a
         * null argument throws NullPointerException from addAll.
         */
        public Builder setCellUsageRecord(List<CellUsageRecord> cellUsageRecord)
        {
            mCellUsageRecord.addAll(cellUsageRecord);
            return this;
        }

        @Override
        public UsageRecord build()
        {
            return new UsageRecord(this);
        }
    }
}
