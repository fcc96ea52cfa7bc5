package com.sollevel.demeter.record;

import com.sollevel.util.Log;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connectivity-check phase: times, result, connection type ("captiveportal", "inherited",
 * "personal") and the attempts made.
 */
public class AmIOnRecord extends Record
{
    private static final String TAG = "OM.AmIOnRecord";
    private List<AmIOnAttemptsRecord> mAttempts;
    private int mResult;
    private String mConnectionType;

    private AmIOnRecord(Builder builder)
    {
        super(builder);
        mAttempts = builder.mAttempts;
        mResult = builder.mResult;
        mConnectionType = builder.mConnectionType;
    }

    @Override
    public JSONObject getJSONObject()
    {
        JSONObject amionRec = new JSONObject();
        try
        {
            amionRec.put(KeyConstants.START_TIMESTAMP, mStartTimeStamp);
            amionRec.put(KeyConstants.END_TIMESTAMP, mEndTimeStamp);
            amionRec.put(KeyConstants.AmIOnRecordKeys.RESULT_CODE, mResult);
            amionRec.put(KeyConstants.AmIOnRecordKeys.CONNECTION_TYPE, mConnectionType);
            if (mAttempts != null && !mAttempts.isEmpty())
            {
                JSONArray attempts = new JSONArray();
                for (AmIOnAttemptsRecord attempt : mAttempts)
                    attempts.put(attempt.getJSONObject());
                amionRec.put(KeyConstants.AmIOnRecordKeys.AMION_ATTEMPTS, attempts);
            }
        }
        catch (JSONException e)
        {
            Log.e(TAG, "JSONException:", e.getMessage());
        }
        return amionRec;
    }

    public static class Builder extends Record.Builder
    {
        private List<AmIOnAttemptsRecord> mAttempts;
        private int mResult;
        private String mConnectionType;

        public Builder addAmIOnAttempts(List<AmIOnAttemptsRecord> attempts)
        {
            mAttempts = attempts;
            return this;
        }

        public Builder addResult(int result)
        {
            mResult = result;
            return this;
        }

        public Builder addConnectionType(String connectionType)
        {
            mConnectionType = connectionType;
            return this;
        }

        @Override
        public AmIOnRecord build()
        {
            return new AmIOnRecord(this);
        }
    }
}
