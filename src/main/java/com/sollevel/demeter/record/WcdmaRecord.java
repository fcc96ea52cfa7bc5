/*
 * Wraps one WCDMA signal record and one identity record as nested objects under "sig" and "it".
 * fromJson hands each nested object to that class's own fromJson, and getJSONObject writes back
 * whichever of the two parts is present.
 */
package com.sollevel.demeter.record;

import com.sollevel.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Composed of WCDMA Signal and Identity Record
 * The record is just a container for WcdmaSignalRecord and WcdmaIdentityRecord
 */
public class WcdmaRecord extends Record
{
    private static final String TAG = "OM.GSMRecord";
    private WcdmaSignalRecord mSignalRecord;
    private WcdmaIdentityRecord mIdentityRecord;

    public WcdmaRecord(Builder builder)
    {
        super(builder);
        mSignalRecord = builder.mSignalRecord;
        mIdentityRecord = builder.mIdentityRecord;
    }

    @Override
    public JSONObject getJSONObject()
    {
        JSONObject gsmRecord = new JSONObject();
        try
        {
            // Each part is optional: a null part leaves its key out, so a record with neither part
            // is written as an empty object.
            if (mSignalRecord != null)
                gsmRecord.put("sig", mSignalRecord.getJSONObject());
            if(mIdentityRecord != null)
                gsmRecord.put("it", mIdentityRecord.getJSONObject());
        }
        catch (JSONException jsonE)
        {
            Log.e(TAG,"Exception:", jsonE.getMessage());
        }
        return gsmRecord;
    }

    public static WcdmaRecord fromJson(JSONObject wcdmaRecordObj)
    {
        WcdmaRecord gsmRecord = null;

        if (wcdmaRecordObj != null)
        {
            // The cast needs RecordFactory to return WcdmaRecord.Builder for WCDMA; any other type
            // throws ClassCastException.
            Builder builder = (Builder) RecordFactory.createBuilder(RecordType.WCDMA);
            // optJSONObject gives null when "sig" is absent or is not an object, and
            // WcdmaSignalRecord.fromJson then returns null. The part stays unset and is again left
            // out on output; the same holds for "it" below.
            JSONObject signalRecordObj = wcdmaRecordObj.optJSONObject("sig");
            builder.addSignalRecord(WcdmaSignalRecord.fromJson(signalRecordObj));
            JSONObject signalIdentityObj = wcdmaRecordObj.optJSONObject("it");
            builder.addIdentityRecord(WcdmaIdentityRecord.fromJson(signalIdentityObj));
            gsmRecord = builder.build();
        }
        return gsmRecord;
    }

    public static class Builder extends Record.Builder
    {
        private WcdmaSignalRecord mSignalRecord;
        private WcdmaIdentityRecord mIdentityRecord;

        public Builder()
        {

        }

        public Builder addSignalRecord(WcdmaSignalRecord signalRecord)
        {
            mSignalRecord = signalRecord;
            return this;
        }

        public Builder addIdentityRecord(WcdmaIdentityRecord identityRecord)
        {
            mIdentityRecord = identityRecord;
            return this;
        }

        @Override
        public WcdmaRecord build()
        {
            return new WcdmaRecord(this);
        }
    }
}
