/*
 * Records cellular data usage over an interval, as received and transmitted byte counts with the
 * carrier and radio technology, and converts it to and from JSON. The constructor is private, so
 * records are made only through the Builder. fromJson reads either a single JSON string or a
 * JSONArray, both through getCellRecord, and getJSONObject writes the same "st", "et", "rxb",
 * "txb", "car" and "rt" keys. clone rebuilds an equal record through a fresh Builder.
 */
package com.sollevel.demeter.record;

import android.support.annotation.NonNull;

import com.sollevel.jsonlog.activation.Log;
import com.sollevel.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CellUsageRecord extends Record {

    private long mReceivedBytes;
    private long mTransferredBytes;
    private String mCarrier;
    private String mRadioTechnology;

    private static final String TAG = "OM.CellUsageRecord";

    private CellUsageRecord(Builder builder) {
        super(builder);
        mReceivedBytes = builder.mReceivedBytes;
        mTransferredBytes = builder.mTransferredBytes;
        mCarrier = builder.mCarrier;
        mRadioTechnology = builder.mRadioTechnology;
    }

    @Override
    public JSONObject getJSONObject() {
        JSONObject cellUsageRecord = new JSONObject();
        try {
            cellUsageRecord.put("st", mStartTimeStamp);
            cellUsageRecord.put("et", mEndTimeStamp);
            cellUsageRecord.put("rxb", mReceivedBytes);
            cellUsageRecord.put("txb", mTransferredBytes);
            // A null carrier or radio technology, which happens when the Builder setter was never
            // called, removes the key instead of writing JSON null. Parsed records hold "" instead
            // and keep the key.
            cellUsageRecord.put("car", mCarrier);
            cellUsageRecord.put("rt", mRadioTechnology);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        return cellUsageRecord;
    }

    /**
     * Copies the three time stamps and four fields through a new Builder rather than
     * RecordFactory. The String values are shared by reference.
     */
    @Override
    public CellUsageRecord clone() {
        CellUsageRecord.Builder builder = new CellUsageRecord.Builder();
        builder.setReceivedBytes(mReceivedBytes);
        builder.setTransferredBytes(mTransferredBytes);
        builder.setRadioTech(mRadioTechnology);
        builder.setCarrier(mCarrier);
        builder.addTimeStamp(mTimeStamp);
        builder.addStartTimeStamp(mStartTimeStamp);
        builder.addEndTimeStamp(mEndTimeStamp);
        return new CellUsageRecord(builder);
    }

    /**
     * Returns null for a null or empty string and, after logging, for text that is not a valid
     * JSON object.
     */
    public static CellUsageRecord fromJson(String jsonString) {
        if (!StringUtil.isNullOrEmpty(jsonString)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                CellUsageRecord.Builder builder = getCellRecord(jsonObject);
                return builder.build();
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return null;
    }

    /**
     * Returns null, not an empty list, for a null or empty array, so callers must check for null.
     * Each element is expected to be a JSON object and yields one record, in array order.
     */
    public static List<CellUsageRecord> fromJson(JSONArray cellUsageRecordObj) {
        if (cellUsageRecordObj != null && cellUsageRecordObj.length() > 0) {
            List<CellUsageRecord> list = new ArrayList<>();
            for (int i = 0; i < cellUsageRecordObj.length(); i++) {
                JSONObject jsonObject = cellUsageRecordObj.optJSONObject(i);
                CellUsageRecord.Builder builder = getCellRecord(jsonObject);
                list.add(builder.build());
            }
            return list;
        }
        return null;
    }

    /**
     * A missing "car" or "rt" becomes "" and a missing count or time stamp becomes 0. "t" is not
     * read, so the plain time stamp is not set here.
     */
    @NonNull
    private static CellUsageRecord.Builder getCellRecord (JSONObject jsonObject){
        CellUsageRecord.Builder builder = (CellUsageRecord.Builder) RecordFactory.createBuilder(RecordType.CELL_USAGE_RECORD);
        builder.setCarrier(jsonObject.optString("car"))
                .setRadioTech(jsonObject.optString("rt")).setReceivedBytes(jsonObject.optLong("rxb"))
                .setTransferredBytes(jsonObject.optLong("txb"));
        builder.addStartTimeStamp(jsonObject.optLong("st")).addEndTimeStamp(jsonObject.optLong("et"));
        return builder;
    }

    public static class Builder extends Record.Builder {

        private long mReceivedBytes;
        private long mTransferredBytes;
        private String mCarrier;
        private String mRadioTechnology;

        public Builder() {

        }

        public Builder setReceivedBytes(long receivedBytes) {
            this.mReceivedBytes = receivedBytes;
            return this;
        }

        public Builder setTransferredBytes(long transferredBytes) {
            this.mTransferredBytes = transferredBytes;
            return this;
        }

        public Builder setCarrier(String carrier) {
            this.mCarrier = carrier;
            return this;
        }

        public Builder setRadioTech(String technology) {
            this.mRadioTechnology = technology;
            return this;
        }

        @Override
        public CellUsageRecord build() {
            return new CellUsageRecord(this);
        }
    }
}
