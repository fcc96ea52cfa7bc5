/*
 * Holds CDMA signal readings as doubles and moves them between a Builder and a JSONObject.
 * fromJson reads six keys with optDouble, so absent values arrive as NaN. getJSONObject writes
 * back only the values that are not NaN, so a partial input comes back out with the same keys and
 * no invented values. Builder fields that are never set stay at 0.0, so they are written as 0
 * rather than left out.
 */
package com.sollevel.demeter.record;

import com.sollevel.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class CDMASignalRecord extends Record {

    /**
     * NaN in any of these fields marks a key that was missing or not numeric in the parsed input.
     */
    private double mSignalStrength;
    private double mEVSignalStrength;
    private double mSignalLevel;
    private double mEVSignalLevel;
    private double mEVDbSignalLevel;
    private double mSignalNoiceRatio;

    private static final String TAG = "OM.CDMASignalRecord";

    public CDMASignalRecord(Builder builder) {
        super(builder);
        mSignalStrength = builder.mSignalStrength;
        mEVSignalStrength = builder.mEVSignalStrength;
        mSignalLevel = builder.mSignalLevel;
        mEVSignalLevel = builder.mEVSignalLevel;
        mEVDbSignalLevel = builder.mEVDbSignalLevel;
        mSignalNoiceRatio = builder.mSignalNoiceRatio;
    }

    @Override
    public JSONObject getJSONObject() {
        // Keys appear in the output only for readings that hold numbers, so a record whose
        // readings are all NaN becomes an empty object.
        JSONObject signalRecord = new JSONObject();
        try {
            // org.json put rejects NaN doubles with JSONException, so a NaN value, as fromJson
            // yields for a missing key, is left out and the other keys are still written.
            if (!Double.isNaN(mSignalStrength)) signalRecord.put("ss", mSignalStrength);
            if (!Double.isNaN(mSignalLevel)) signalRecord.put("ll", mSignalLevel);
            if (!Double.isNaN(mEVSignalStrength)) signalRecord.put("evss", mEVSignalStrength);
            if (!Double.isNaN(mEVSignalLevel)) signalRecord.put("evll", mEVSignalLevel);
            if (!Double.isNaN(mEVDbSignalLevel)) signalRecord.put("eveci", mEVDbSignalLevel);
            if (!Double.isNaN(mSignalNoiceRatio)) signalRecord.put("snr", mSignalNoiceRatio);

        } catch (JSONException e) {
            Log.e(TAG, "Exception:", e.getMessage());
        }
        return signalRecord;
    }

    /**
     * Returns null for a null object. No time stamp key is read here or written by getJSONObject.
     */
    public static CDMASignalRecord fromJson(JSONObject signalRecordObj) {
        if (signalRecordObj != null) {
            // The cast assumes RecordFactory returns a CDMASignalRecord.Builder for
            // RecordType.CDMASIGNAL.
            CDMASignalRecord.Builder builder =
                (CDMASignalRecord.Builder)RecordFactory.createBuilder(RecordType.CDMASIGNAL);
            // optDouble yields NaN for a missing or non-numeric key. That NaN is kept and
            // getJSONObject leaves that key out.
            builder.addSignalStrength(signalRecordObj.optDouble("ss"));
            builder.addEVSignalStrength(signalRecordObj.optDouble("evss"));
            builder.addSignalLevel(signalRecordObj.optDouble("ll"));
            builder.addEvSignalLevel(signalRecordObj.optDouble("evll"));
            builder.addEvDBSignalLevel(signalRecordObj.optDouble("eveci"));
            // Unlike the other keys, "snr" falls back to 0.0 when it is missing. It is therefore
            // never NaN after parsing and is always written, as 0 for an input that lacked it.
            builder.AddSignalNoiceRatio(signalRecordObj.optDouble("snr", 0.0));

            return builder.build();
        }

        return null;
    }

    /**
     * Each setter overwrites one reading and returns the builder; fields left unset keep the
     * default 0.0.
     */
    public static class Builder extends Record.Builder {
        private double mSignalStrength;
        private double mEVSignalStrength;
        private double mSignalLevel;
        private double mEVSignalLevel;
        private double mEVDbSignalLevel;
        private double mSignalNoiceRatio;

        public Builder() {
        }

        public Builder addSignalStrength(double signalStrength) {
            this.mSignalStrength = signalStrength;
            return this;
        }

        public Builder addEVSignalStrength(double EvSignalStrength) {
            this.mEVSignalStrength = EvSignalStrength;
            return this;
        }

        public Builder addSignalLevel(double signalLevel) {
            this.mSignalLevel = signalLevel;
            return this;
        }

        public Builder addEvSignalLevel(double signalLevel) {
            this.mEVSignalLevel = signalLevel;
            return this;
        }

        public Builder addEvDBSignalLevel(double evDbSignalLevl) {
            this.mEVDbSignalLevel = evDbSignalLevl;
            return this;
        }

        public Builder AddSignalNoiceRatio(double signalNoiceRatio) {
            this.mSignalNoiceRatio = signalNoiceRatio;
            return this;
        }

        @Override
        public CDMASignalRecord build() {
            return new CDMASignalRecord(this);
        }
    }
}
