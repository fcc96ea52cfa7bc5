package com.sollevel.demeter.record;

import com.sollevel.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Themis (Kronos) responses fetched for a connection decision, as JSON text {"aps":[...]}.
 */
public class KronosResponseRecord extends Record
{
    private static final String TAG = "OM.KronosResponseRecord";
    private String mResponse;

    private KronosResponseRecord(Builder builder)
    {
        super(builder);
        mResponse = builder.mResponse;
    }

    @Override
    public JSONObject getJSONObject()
    {
        JSONObject kronosRec = new JSONObject();
        try
        {
            kronosRec.put(KeyConstants.START_TIMESTAMP, mStartTimeStamp);
            kronosRec.put(KeyConstants.END_TIMESTAMP, mEndTimeStamp);
            kronosRec.put(KeyConstants.KronosResponseRecordKey.RESPONSE_DATA, mResponse);
        }
        catch (JSONException e)
        {
            Log.e(TAG, "JSONException:", e.getMessage());
        }
        return kronosRec;
    }

    public static class Builder extends Record.Builder
    {
        private String mResponse;

        public Builder addResponse(String response)
        {
            mResponse = response;
            return this;
        }

        @Override
        public KronosResponseRecord build()
        {
            return new KronosResponseRecord(this);
        }
    }
}
