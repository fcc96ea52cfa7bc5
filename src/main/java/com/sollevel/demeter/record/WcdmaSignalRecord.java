/*
 * Holds three WCDMA signal readings as doubles and converts them to and from a JSON object under
 * "ss", "ll" and "asu". fromJson reads them without defaults, so an absent key becomes NaN, and
 * getJSONObject skips NaN values. A reading missing on input therefore stays missing on output.
 */
package com.sollevel.demeter.record;

import com.sollevel.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class WcdmaSignalRecord extends Record
{
    private static final String TAG = "OM.ScanRecord";
    private double mSignalStrength;
    private double mSignalLevel;
    private double mAsuSignalLevel;

    public WcdmaSignalRecord(Builder builder)
    {
        super(builder);
        mSignalStrength = builder.mSignalStrength;
        mSignalLevel = builder.mSignalLevel;
        mAsuSignalLevel = builder.mAsuSignalLevel;
    }

    /**
     * The three values are written, with 0 for fields never set. A NaN value, as fromJson reads
     * for a missing key, is left out.
     */
    @Override
    public JSONObject getJSONObject()
    {
        JSONObject gsmSignalRecord = new JSONObject();
        try
        {
            // The NaN checks also matter because org.json throws JSONException when asked to put
            // NaN, which would drop every key after it. An infinite value still passes the check
            // and throws.
            if (!Double.isNaN(mSignalStrength)) gsmSignalRecord.put("ss", mSignalStrength);
            if (!Double.isNaN(mSignalLevel)) gsmSignalRecord.put("ll", mSignalLevel);
            if (!Double.isNaN(mAsuSignalLevel)) gsmSignalRecord.put("asu", mAsuSignalLevel);
        }
        catch (JSONException jsonEx)
        {
            Log.e(TAG,"Exception:", jsonEx.getMessage());
        }
        return gsmSignalRecord;
    }

    public static WcdmaSignalRecord fromJson(JSONObject signalRecordObj)
    {
        WcdmaSignalRecord gsmSignalRecord = null;
        if(signalRecordObj != null)
        {
            // The cast needs RecordFactory to return this class's Builder for WCDMASIGNAL; any
            // other type throws ClassCastException.
            Builder builder = (Builder)RecordFactory.createBuilder(RecordType.WCDMASIGNAL);
            // optDouble without a default returns NaN for a key that is absent or does not hold a
            // number; the order of these three calls has no effect on the result.
            builder.addSignalLevel(signalRecordObj.optDouble("ll"));
            builder.addAsuSignalLevel(signalRecordObj.optDouble("asu"));
            builder.addSignalStrength(signalRecordObj.optDouble("ss"));
            gsmSignalRecord = builder.build();
        }
        return gsmSignalRecord;
    }

    public static class Builder extends Record.Builder
    {
        private double mSignalStrength;
        private double mSignalLevel;
        private double mAsuSignalLevel;

        public Builder()
        {

        }

        public Builder addSignalStrength(double signalStrength)
        {
            mSignalStrength = signalStrength;
            return this;
        }

        public Builder addSignalLevel(double signalLevel)
        {
            mSignalLevel = signalLevel;
            return this;
        }

        public Builder addAsuSignalLevel(double asuSignalLevel)
        {
            mAsuSignalLevel = asuSignalLevel;
            return this;
        }

        @Override
        public WcdmaSignalRecord build()
        {
            return new WcdmaSignalRecord(this);
        }
    }
}
