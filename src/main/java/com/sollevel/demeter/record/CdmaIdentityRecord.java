/*
 * Carries a CDMA cell's location and its base station, network and system identifiers as doubles,
 * and converts them to and from JSON under "lt", "lg", "bid", "nid" and "sid". fromJson reads
 * every key with optDouble, so absent values become NaN. getJSONObject skips NaN values, so only
 * the keys present in the input come back out.
 */
package com.sollevel.demeter.record;

import com.sollevel.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class CdmaIdentityRecord extends Record {

    /**
     * NaN in any of these fields marks a value that was missing or not numeric in the parsed
     * input.
     */
    private double mLatitude;
    private double mLongitude;
    private double mBaseStationId;
    private double mNetworkId;
    private double mSystemId;

    private static final String TAG = "OM.CdmaIdentityRecord";

    public CdmaIdentityRecord(Builder builder) {
        super(builder);
        mBaseStationId = builder.mBaseStationId;
        mNetworkId = builder.mNetworkId;
        mLatitude = builder.mLatitude;
        mLongitude = builder.mLongitude;
        mSystemId = builder.mSystemId;
    }

    @Override
    public JSONObject getJSONObject() {
        JSONObject idRecord = new JSONObject();
        try {
            // A NaN value would throw JSONException here, so that key is left out and the rest
            // are still written.
            if (!Double.isNaN(mLatitude)) idRecord.put("lt", mLatitude);
            if (!Double.isNaN(mLongitude)) idRecord.put("lg", mLongitude);
            if (!Double.isNaN(mBaseStationId)) idRecord.put("bid", mBaseStationId);
            if (!Double.isNaN(mNetworkId)) idRecord.put("nid", mNetworkId);
            if (!Double.isNaN(mSystemId)) idRecord.put("sid", mSystemId);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException:", e.getMessage());
        }
        return idRecord;
    }

    /**
     * Returns null for a null object, so a caller can pass the result of optJSONObject straight
     * through.
     */
    public static CdmaIdentityRecord fromJson(JSONObject identityRecordObj) {
        if (identityRecordObj != null) {
            CdmaIdentityRecord.Builder builder =
                (CdmaIdentityRecord.Builder)RecordFactory.createBuilder(RecordType.CDMAIDENTITY);
            // A missing or non-numeric key gives NaN, not 0, which getJSONObject then leaves
            // out.
            builder.addBaseStationId(identityRecordObj.optDouble("bid"));
            builder.addNetworkId(identityRecordObj.optDouble("nid"));
            builder.addSystemId(identityRecordObj.optDouble("sid"));
            // The primitive double is boxed into the Double parameter of addLatitude and
            // addLongitude and then unboxed into the field.
            builder.addLatitude(identityRecordObj.optDouble("lt"));
            builder.addLongitude(identityRecordObj.optDouble("lg"));

            return builder.build();
        }

        return null;
    }

    /**
     * Fields left unset stay 0.0 and are written as 0, unlike NaN values from fromJson, which are
     * left out.
     */
    public static class Builder extends Record.Builder {
        private double mLatitude;
        private double mLongitude;
        private double mBaseStationId;
        private double mNetworkId;
        private double mSystemId;

        public Builder() {
        }

        /**
         * Takes a boxed Double, so a null argument throws NullPointerException when it is unboxed
         * into the primitive field.
         */
        public Builder addLatitude(Double lat) {
            this.mLatitude = lat;
            return this;
        }

        public Builder addLongitude(Double lon) {
            this.mLongitude = lon;
            return this;
        }

        public Builder addBaseStationId(double baseStationId) {
            this.mBaseStationId = baseStationId ;
            return this;
        }

        public Builder addNetworkId(double networkId) {
            this.mNetworkId = networkId;
            return this;
        }

        public Builder addSystemId(double systemId) {
            this.mSystemId = systemId;
            return this;
        }

        @Override
        public CdmaIdentityRecord build() {
            return new CdmaIdentityRecord(this);
        }
    }
}
