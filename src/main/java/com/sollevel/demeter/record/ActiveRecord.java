/*
 * Assembles the "active" section of a record from optional measurement sub-records and turns it
 * into JSON. A caller fills an ActiveRecord.Builder with any subset of sub-records and calls
 * build. The constructor copies each builder field across. getJSONObject then writes a key only
 * for the sub-records that are present and always adds the inherited end time stamp. The class
 * offers no parsing, so data flows one way, from builder to JSON.
 */
package com.sollevel.demeter.record;

import com.sollevel.util.Log;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Encapsulation of the "active" element of a record.
 * This is an aggregated node that contains elements of active measurements such as speed, network tests, etc.
 */
public class ActiveRecord extends Record {

    private ActiveStartRecord mStartRecord;
    private AssociationRecord mAssociationRecord;
    private NetworkRecord mNetworkRecord;
    private AmIOnRecord mAmIOnRecord;
    private AuthRecord mAuthRecord;
    /**
     * This is the same list reference the builder received, so changes the caller makes to that
     * list after build show up in later output.
     */
    private List<ScanRecord> mScanRecords;
    private SpeedRecord mSpeedRecord;
    private GeoRecord mGeoRecord;

    private static String TAG = "OM.ActiveRecord";

    public ActiveRecord(Builder builder) {
        super(builder);
        mStartRecord = builder.startRecord;
        mAssociationRecord = builder.associationRecord;
        mNetworkRecord = builder.networkRecord;
        mAmIOnRecord = builder.amIOnRecord;
        mAuthRecord = builder.authRecord;
        mScanRecords = builder.scanRecords;
        mSpeedRecord = builder.speedRecord;
        mGeoRecord = builder.geoRecord;
    }

    @Override
    public JSONObject getJSONObject() {
        // Each sub-record is written under its short key only when it is set; a null field leaves
        // the key out rather than writing JSON null.
        JSONObject activeRecord = new JSONObject();
        try {
            if (mStartRecord != null) {
                activeRecord.put("start", mStartRecord.getJSONObject());
            }
            if (mAssociationRecord != null) {
                activeRecord.put("assoc", mAssociationRecord.getJSONObject());
            }
            if (mNetworkRecord != null) {
                activeRecord.put("net", mNetworkRecord.getJSONObject());
            }
            if (mAmIOnRecord != null) {
                activeRecord.put("amion", mAmIOnRecord.getJSONObject());
            }
            if (mAuthRecord != null) {
                activeRecord.put("auth", mAuthRecord.getJSONObject());
            }

            if (mSpeedRecord != null) {
                activeRecord.put("spd", mSpeedRecord.getJSONObject());
            }
            if (mGeoRecord != null) {
                activeRecord.put("gp", mGeoRecord.getJSONObject());
            }
            // A null list is logged as an error and gives no "scans" key. An empty list also gives
            // no key but is not logged. Two scan records give "scans" holding two objects in list
            // order.
            if (mScanRecords != null) {
                JSONArray scanList = new JSONArray();
                for (int i = 0; i < mScanRecords.size(); i++) {
                    ScanRecord scanRec = mScanRecords.get(i);
                    scanList.put(scanRec.getJSONObject());
                }
                if (scanList.length() > 0) {
                    activeRecord.put("scans", scanList);
                }
            } else {
                Log.e(TAG, "scan records null");
            }
            // Written on every call, even when no sub-record is set, so the smallest output is an
            // object holding only "et".
            activeRecord.put("et", mEndTimeStamp);
        } catch (JSONException e) {
            // A JSONException skips the remaining puts, and the partly filled object is still
            // returned rather than null.
            Log.e(TAG, "JSONException:", e.getMessage());
        }
        return activeRecord;
    }

    /**
     * Holds sub-records by reference. Each add method overwrites the previous value and returns
     * the builder for chaining, and any field never set stays null and is left out of the JSON.
     */
    public static class Builder extends Record.Builder{
        private ActiveStartRecord startRecord;
        private AssociationRecord associationRecord;
        private NetworkRecord networkRecord;
        private AmIOnRecord amIOnRecord;
        private AuthRecord authRecord;
        private List<ScanRecord> scanRecords;
        private SpeedRecord speedRecord;
        private GeoRecord geoRecord;

        public Builder() {

        }

        public Builder addActiveStartRecord(ActiveStartRecord startRecord) {
            this.startRecord = startRecord;
            return this;
        }

        public Builder addAssociationRecord(AssociationRecord assocRecord) {
            this.associationRecord = assocRecord;
            return this;
        }

        public Builder addNetworkRecord(NetworkRecord networkRec) {
            this.networkRecord = networkRec;
            return this;
        }

        public Builder addSpeedTestRecord(SpeedRecord speedRecord) {
            this.speedRecord = speedRecord;
            return this;
        }

        public Builder addAmIOnRecord(AmIOnRecord amionRec) {
            this.amIOnRecord = amionRec;
            return this;
        }

        public Builder addAuthRecord(AuthRecord authRecord) {
            this.authRecord = authRecord;
            return this;
        }

        public Builder addGeoPointRecord(GeoRecord geoRecord) {
            this.geoRecord = geoRecord;
            return this;
        }

        /**
         * Replaces rather than appends, so a second call discards the first list. Passing null
         * here makes getJSONObject log "scan records null".
         */
        public Builder addScanRecords(List<ScanRecord> scanRecords) {
            this.scanRecords = scanRecords;
            return this;
        }

        @Override
        public ActiveRecord build() {
            return new ActiveRecord(this);
        }
    }
}
