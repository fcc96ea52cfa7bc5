package com.sollevel.demeter.record;

import com.sollevel.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Association phase of a Wi-Fi connection: its times, result code ("ValidIP"/"FailedIP") and the
 * IP stack obtained.
 */
public class AssociationRecord extends Record
{
    private static final String TAG = "OM.AssociationRecord";
    private IPStackRecord mIPStackRecord;
    private String mResultCode;

    private AssociationRecord(Builder builder)
    {
        super(builder);
        mIPStackRecord = builder.mIPStackRecord;
        mResultCode = builder.mResultCode;
    }

    @Override
    public JSONObject getJSONObject()
    {
        JSONObject assocRec = new JSONObject();
        try
        {
            assocRec.put(KeyConstants.START_TIMESTAMP, mStartTimeStamp);
            assocRec.put(KeyConstants.END_TIMESTAMP, mEndTimeStamp);
            assocRec.put(KeyConstants.AssociationRecordKeys.RESULT_CODE, mResultCode);
            if (mIPStackRecord != null)
                assocRec.put(KeyConstants.IPSTACK_REC, mIPStackRecord.getJSONObject());
        }
        catch (JSONException e)
        {
            Log.e(TAG, "JSONException:", e.getMessage());
        }
        return assocRec;
    }

    public static class Builder extends Record.Builder
    {
        private IPStackRecord mIPStackRecord;
        private String mResultCode;

        public Builder addIPStack(IPStackRecord ipStackRecord)
        {
            mIPStackRecord = ipStackRecord;
            return this;
        }

        public Builder addResultCode(String resultCode)
        {
            mResultCode = resultCode;
            return this;
        }

        @Override
        public AssociationRecord build()
        {
            return new AssociationRecord(this);
        }
    }
}
