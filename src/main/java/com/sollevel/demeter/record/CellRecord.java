/*
 * Represents one cell-radio observation: a time stamp, a registration value, a carrier number and
 * optional GSM, CDMA, LTE and WCDMA sub-records. fromJson reads the scalar keys and hands each
 * technology key to that type's own fromJson, collecting the results in a Builder from
 * RecordFactory. getJSONObject writes the scalars and then each non-null sub-record under the same
 * keys, so reading and writing share one set of keys.
 */
package com.sollevel.demeter.record;

import com.sollevel.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class CellRecord extends Record {

    /**
     * Read with optInt, so a missing "reg" becomes 0 and is written back as 0.
     */
    private int mRegValue;
    /**
     * NaN when "mcn" was missing or not numeric in the parsed input.
     */
    private double mMobileCarrierNumber;
    private GSMRecord mGsmRecord;
    private CDMARecord mCdmaRecord;
    private LteRecord mLteRecord;
    private WcdmaRecord mWcdmaRecord;

    private static final String TAG = "OM.CellRecord";

    public CellRecord(Builder builder) {
        super(builder);
        mRegValue = builder.mRegValue;
        mMobileCarrierNumber = builder.mMobileCarrierNumber;
        mGsmRecord = builder.mGsmRecord;
        mCdmaRecord = builder.mCdmaRecord;
        mLteRecord = builder.mLteRecord;
        mWcdmaRecord = builder.mWcdmaRecord;
    }

    @Override
    public JSONObject getJSONObject() {
        JSONObject cellRecord = new JSONObject();
        try {
            // A NaN "mcn", as fromJson yields for a missing key, is left out, so the sections
            // after it are still written.
            cellRecord.put("t", mTimeStamp);
            // Together with "t" above, "reg" is always written, and a record built without either
            // gives 0 for both.
            cellRecord.put("reg", mRegValue);
            if (!Double.isNaN(mMobileCarrierNumber)) cellRecord.put("mcn", mMobileCarrierNumber);
            if (mGsmRecord != null) {
                cellRecord.put("gsm", mGsmRecord.getJSONObject());
            }

            if (mCdmaRecord != null) {
                cellRecord.put("cdma", mCdmaRecord.getJSONObject());
            }

            if (mLteRecord != null) {
                cellRecord.put("lte", mLteRecord.getJSONObject());
            }

            if (mWcdmaRecord != null) {
                cellRecord.put("wcdma", mWcdmaRecord.getJSONObject());
            }
        } catch (JSONException e) {
            Log.e(TAG, "Exception:", e.getMessage());
        }
        return cellRecord;
    }

    public static CellRecord fromJson(JSONObject cellRecordObj) {
        if (cellRecordObj != null) {
            // The cast assumes RecordFactory returns a CellRecord.Builder for RecordType.CELL.
            CellRecord.Builder builder = (CellRecord.Builder)RecordFactory.createBuilder(RecordType.CELL);
            builder.addTimeStamp(cellRecordObj.optLong("t"));
            builder.addRegValue(cellRecordObj.optInt("reg"))
                   .addCarrierNumber(cellRecordObj.optDouble("mcn"));

            // A missing technology key gives a null JSONObject. CDMARecord.fromJson returns null
            // for that, which leaves the field null, so "cdma" is left out of the output.
            builder.addGSMRecord(GSMRecord.fromJson(cellRecordObj.optJSONObject("gsm")));
            builder.addCDMARecord(CDMARecord.fromJson(cellRecordObj.optJSONObject("cdma")));
            builder.addLteRecord(LteRecord.fromJson(cellRecordObj.optJSONObject("lte")));
            builder.addWCdmaRecord(WcdmaRecord.fromJson(cellRecordObj.optJSONObject("wcdma")));

            return builder.build();
        }

        return null;
    }

    /**
     * Setters overwrite and return the builder. Sub-records left unset stay null and are left out,
     * while an unset carrier number stays 0.0 and is written.
     */
    public static class Builder extends Record.Builder {

        private int mRegValue;
        private double mMobileCarrierNumber;
        private GSMRecord mGsmRecord;
        private CDMARecord mCdmaRecord;
        private LteRecord mLteRecord;
        private WcdmaRecord mWcdmaRecord;


        public Builder() {

        }

        public Builder addRegValue(int regValue) {
            this.mRegValue = regValue;
            return this;
        }

        public Builder addCarrierNumber(double carrierNumber) {
            this.mMobileCarrierNumber = carrierNumber;
            return this;
        }

        public Builder addGSMRecord(GSMRecord record) {
            this.mGsmRecord = record;
            return this;
        }

        public Builder addCDMARecord(CDMARecord record) {
            this.mCdmaRecord = record;
            return this;
        }

        public Builder addLteRecord(LteRecord record) {
            this.mLteRecord = record;
            return this;
        }

        public Builder addWCdmaRecord(WcdmaRecord record) {
            this.mWcdmaRecord = record;
            return this;
        }

        @Override
        public CellRecord build() {
            return new CellRecord(this);
        }
    }
}
