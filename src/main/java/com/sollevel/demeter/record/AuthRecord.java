package com.sollevel.demeter.record;

import com.sollevel.util.Log;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login phase of a connection: times, result, SQM status code and the attempts made.
 */
public class AuthRecord extends Record
{
    private static final String TAG = "OM.AuthRecord";
    private List<AuthAttemptRecord> mAttempts;
    private int mResult;
    private int mSQMStatusCode;

    private AuthRecord(Builder builder)
    {
        super(builder);
        mAttempts = builder.mAttempts;
        mResult = builder.mResult;
        mSQMStatusCode = builder.mSQMStatusCode;
    }

    @Override
    public JSONObject getJSONObject()
    {
        JSONObject authRec = new JSONObject();
        try
        {
            authRec.put(KeyConstants.START_TIMESTAMP, mStartTimeStamp);
            authRec.put(KeyConstants.END_TIMESTAMP, mEndTimeStamp);
            authRec.put(KeyConstants.AuthRecordKeys.RESULT_CODE, mResult);
            authRec.put(KeyConstants.AuthRecordKeys.SQM_STATUS_CODE, mSQMStatusCode);
            if (mAttempts != null && !mAttempts.isEmpty())
            {
                JSONArray attempts = new JSONArray();
                for (AuthAttemptRecord attempt : mAttempts)
                    attempts.put(attempt.getJSONObject());
                authRec.put(KeyConstants.AuthRecordKeys.AUTH_ATTEMPTS, attempts);
            }
        }
        catch (JSONException e)
        {
            Log.e(TAG, "JSONException:", e.getMessage());
        }
        return authRec;
    }

    public static class Builder extends Record.Builder
    {
        private List<AuthAttemptRecord> mAttempts;
        private int mResult;
        private int mSQMStatusCode;

        public Builder addAuthAttemptsRecord(List<AuthAttemptRecord> attempts)
        {
            mAttempts = attempts;
            return this;
        }

        public Builder addResult(int result)
        {
            mResult = result;
            return this;
        }

        public Builder addSQMStatusCode(int sqmStatusCode)
        {
            mSQMStatusCode = sqmStatusCode;
            return this;
        }

        @Override
        public AuthRecord build()
        {
            return new AuthRecord(this);
        }
    }
}
