/*
 * Wraps a CDMA cell's signal and identity sub-records, reading them from and writing them to the
 * "sig" and "it" keys of a JSONObject. fromJson hands each key to that sub-record's own fromJson
 * and passes the results to a Builder obtained from RecordFactory. getJSONObject writes only the
 * sub-records that are present.
 */
package com.sollevel.demeter.record;

import com.sollevel.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class CDMARecord extends Record {

    private CDMASignalRecord mSignalRecord;
    private CdmaIdentityRecord mIdentityRecord;

    private static final String TAG = "OM.CDMARecord";

    public CDMARecord(Builder builder) {
        super(builder);
        mSignalRecord = builder.mSignalRecord;
        mIdentityRecord = builder.mIdentityRecord;
    }

    public static CDMARecord fromJson(JSONObject cdmaRecordObj) {
        if (cdmaRecordObj != null) {
            // The cast assumes RecordFactory returns a CDMARecord.Builder for RecordType.CDMA; any
            // other builder type would throw ClassCastException here.
            CDMARecord.Builder builder = (CDMARecord.Builder)RecordFactory.createBuilder(RecordType.CDMA);
            // A missing "sig" or "it" key gives a null object, which the sub-record's fromJson
            // turns into a null field, so that key is later left out by getJSONObject.
            builder.addSignalRecord(CDMASignalRecord.fromJson(cdmaRecordObj.optJSONObject("sig")));
            builder.addIdentityRecord(CdmaIdentityRecord.fromJson(cdmaRecordObj.optJSONObject("it")));
            return builder.build();
        }

        return null;
    }

    @Override
    public JSONObject getJSONObject() {
        JSONObject cdmaRecord = new JSONObject();
        try {
            if (mSignalRecord != null) {
                cdmaRecord.put("sig", mSignalRecord.getJSONObject());
            }

            if (mIdentityRecord != null) {
                cdmaRecord.put("it", mIdentityRecord.getJSONObject());
            }
        } catch (JSONException e) {
            Log.e(TAG, "Exception:", e.getMessage());
        }
        return cdmaRecord;
    }

    public static class Builder extends Record.Builder {
        private CDMASignalRecord mSignalRecord;
        private CdmaIdentityRecord mIdentityRecord;
        public Builder() {

        }

        public Builder addSignalRecord(CDMASignalRecord signalRecord) {
            this.mSignalRecord = signalRecord;
            return this;
        }

        public Builder addIdentityRecord(CdmaIdentityRecord identityRecord) {
            this.mIdentityRecord = identityRecord;
            return this;
        }

        @Override
        public CDMARecord build() {
            return new CDMARecord(this);
        }
    }
}
