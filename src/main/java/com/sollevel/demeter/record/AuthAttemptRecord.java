package com.sollevel.demeter.record;

import com.sollevel.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One login attempt: auth type, SQM status code, unique session id, result and DS login sequence.
 */
public class AuthAttemptRecord extends Record
{
    private static final String TAG = "OM.AuthAttemptRecord";
    private String mAuth;
    private int mSQMStatusCode;
    private String mSessionId;
    private int mResult;
    private String mDSLoginSequence;

    private AuthAttemptRecord(Builder builder)
    {
        super(builder);
        mAuth = builder.mAuth;
        mSQMStatusCode = builder.mSQMStatusCode;
        mSessionId = builder.mSessionId;
        mResult = builder.mResult;
        mDSLoginSequence = builder.mDSLoginSequence;
    }

    @Override
    public JSONObject getJSONObject()
    {
        JSONObject attemptRec = new JSONObject();
        try
        {
            attemptRec.put(KeyConstants.START_TIMESTAMP, mStartTimeStamp);
            attemptRec.put(KeyConstants.END_TIMESTAMP, mEndTimeStamp);
            attemptRec.put(KeyConstants.AuthRecordKeys.AUTH, mAuth);
            attemptRec.put(KeyConstants.AuthRecordKeys.SQM_STATUS_CODE, mSQMStatusCode);
            attemptRec.put(KeyConstants.AuthRecordKeys.UNIQUESESSIONID, mSessionId);
            attemptRec.put(KeyConstants.AuthRecordKeys.RESULT_CODE, mResult);
            attemptRec.put(KeyConstants.AuthRecordKeys.DS_LOGIN_SEQUENCE, mDSLoginSequence);
        }
        catch (JSONException e)
        {
            Log.e(TAG, "JSONException:", e.getMessage());
        }
        return attemptRec;
    }

    public static class Builder extends Record.Builder
    {
        private String mAuth;
        private int mSQMStatusCode;
        private String mSessionId;
        private int mResult;
        private String mDSLoginSequence;

        public Builder addAuth(String auth)
        {
            mAuth = auth;
            return this;
        }

        public Builder addSQMStatusCode(int sqmStatusCode)
        {
            mSQMStatusCode = sqmStatusCode;
            return this;
        }

        public Builder addSessionId(String sessionId)
        {
            mSessionId = sessionId;
            return this;
        }

        public Builder addResult(int result)
        {
            mResult = result;
            return this;
        }

        public Builder addDSLoginSequence(String sequence)
        {
            mDSLoginSequence = sequence;
            return this;
        }

        @Override
        public AuthAttemptRecord build()
        {
            return new AuthAttemptRecord(this);
        }
    }
}
