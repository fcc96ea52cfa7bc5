package com.sollevel.demeter.record;

import com.sollevel.util.Log;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Start of a connection attempt: the network chosen, base session id, the scan and device seen at
 * that time, connection source, auth type, decision source and the Themis responses used.
 */
public class ActiveStartRecord extends Record
{
    private static final String TAG = "OM.ActiveStartRecord";
    private NetworkRecord mActiveNetworkRecord;
    private String mBaseSessionId;
    private ScanRecord mScanRecord;
    private DeviceRecord mDeviceRecord;
    private String mConnectionSource;
    private String mAuthType;
    private int mDecisionSource;
    private List<KronosResponseRecord> mKronosResponseList;

    private ActiveStartRecord(Builder builder)
    {
        super(builder);
        mActiveNetworkRecord = builder.mActiveNetworkRecord;
        mBaseSessionId = builder.mBaseSessionId;
        mScanRecord = builder.mScanRecord;
        mDeviceRecord = builder.mDeviceRecord;
        mConnectionSource = builder.mConnectionSource;
        mAuthType = builder.mAuthType;
        mDecisionSource = builder.mDecisionSource;
        mKronosResponseList = builder.mKronosResponseList;
    }

    @Override
    public JSONObject getJSONObject()
    {
        JSONObject startRec = new JSONObject();
        try
        {
            startRec.put(KeyConstants.TIMESTAMP, mTimeStamp);
            if (mActiveNetworkRecord != null)
                startRec.put(KeyConstants.StartRecord.ACTIVENETWORK, mActiveNetworkRecord.getJSONObject());
            startRec.put(KeyConstants.StartRecord.BASESESSIONID, mBaseSessionId);
            if (mScanRecord != null)
                startRec.put(KeyConstants.SCAN_REC, mScanRecord.getJSONObject());
            if (mDeviceRecord != null)
                startRec.put(KeyConstants.DEVICE_REC, mDeviceRecord.getJSONObject());
            startRec.put(KeyConstants.StartRecord.CONNECTIONSOURCE, mConnectionSource);
            startRec.put(KeyConstants.StartRecord.AUTH, mAuthType);
            startRec.put(KeyConstants.StartRecord.DECISIONSOURCE, mDecisionSource);
            if (mKronosResponseList != null && !mKronosResponseList.isEmpty())
            {
                JSONArray kronos = new JSONArray();
                for (KronosResponseRecord kronosRec : mKronosResponseList)
                    kronos.put(kronosRec.getJSONObject());
                startRec.put(KeyConstants.KRONOS_RESPONS_REC, kronos);
            }
        }
        catch (JSONException e)
        {
            Log.e(TAG, "JSONException:", e.getMessage());
        }
        return startRec;
    }

    public static class Builder extends Record.Builder
    {
        private NetworkRecord mActiveNetworkRecord;
        private String mBaseSessionId;
        private ScanRecord mScanRecord;
        private DeviceRecord mDeviceRecord;
        private String mConnectionSource;
        private String mAuthType;
        private int mDecisionSource;
        private List<KronosResponseRecord> mKronosResponseList;

        public Builder addActiveNetworkRecord(NetworkRecord networkRecord)
        {
            mActiveNetworkRecord = networkRecord;
            return this;
        }

        public Builder addBaseSessionId(String baseSessionId)
        {
            mBaseSessionId = baseSessionId;
            return this;
        }

        public Builder addScanRecord(ScanRecord scanRecord)
        {
            mScanRecord = scanRecord;
            return this;
        }

        public Builder addDeviceRecord(DeviceRecord deviceRecord)
        {
            mDeviceRecord = deviceRecord;
            return this;
        }

        public Builder addConnectionSource(String connectionSource)
        {
            mConnectionSource = connectionSource;
            return this;
        }

        public Builder addAuthType(String authType)
        {
            mAuthType = authType;
            return this;
        }

        public Builder addDecisionSource(int decisionSource)
        {
            mDecisionSource = decisionSource;
            return this;
        }

        public Builder addKronosResponseList(List<KronosResponseRecord> kronosResponseList)
        {
            mKronosResponseList = kronosResponseList;
            return this;
        }

        @Override
        public ActiveStartRecord build()
        {
            return new ActiveStartRecord(this);
        }
    }
}
