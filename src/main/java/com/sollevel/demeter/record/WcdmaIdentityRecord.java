/*
 * Holds the identity values of one WCDMA cell as doubles and converts them to and from a JSON
 * object. getJSONObject writes all seven values under short keys, and fromJson reads them back
 * with 0 for any absent key. The Builder carries the values into the constructor.
 */
package com.sollevel.demeter.record;

import com.sollevel.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class WcdmaIdentityRecord extends Record
{
    private static final String TAG = "OM.GSMIdentityRecord";
    private double mCellId;
    private double mAreaCode;
    private double mCountryCode;
    private double mNetworkCode;
    private double mPhysicalCellId;
    private double mTrackingAreaCode;
    private double mScramblingCode;

    public WcdmaIdentityRecord(Builder builder)
    {
        super(builder);
        mCellId = builder.mCellId;
        mAreaCode = builder.mAreaCode;
        mCountryCode = builder.mCountryCode;
        mNetworkCode = builder.mNetworkCode;
        mPhysicalCellId = builder.mPhysicalCellId;
        mTrackingAreaCode = builder.mTrackingAreaCode;
        mScramblingCode = builder.mScramblingCode;
    }

    @Override
    public JSONObject getJSONObject()
    {
        JSONObject gsmIdentityRecord = new JSONObject();
        try
        {
            // There is no NaN check here, unlike the signal record. A NaN or infinite value set
            // through the builder makes put throw, and the keys after it are missing from the
            // returned object. For example, a NaN area code leaves only "ci" written. Values never
            // set are written as 0.
            gsmIdentityRecord.put("ci",mCellId);
            gsmIdentityRecord.put("lac", mAreaCode);
            gsmIdentityRecord.put("mc", mCountryCode);
            gsmIdentityRecord.put("mn", mNetworkCode);
            gsmIdentityRecord.put("pci", mPhysicalCellId);
            gsmIdentityRecord.put("tac", mTrackingAreaCode);
            gsmIdentityRecord.put("psc", mScramblingCode);
        }
        catch (JSONException jsonEx)
        {
            // The exception is only logged, and the partly filled object below is still returned.
            Log.e(TAG, "JSONException:", jsonEx.getMessage());
        }
        return gsmIdentityRecord;
    }

    /**
     * Returns null for null input. Each missing key reads as 0, the same value getJSONObject
     * writes for values never set.
     */
    public static WcdmaIdentityRecord fromJson(JSONObject signalIdentityObj)
    {
        WcdmaIdentityRecord gsmIdentityRecord = null;
        if(signalIdentityObj != null)
        {
            // The cast needs RecordFactory to return this class's Builder for WCDMAIDENTITY; any
            // other type throws ClassCastException.
            Builder builder = (Builder)RecordFactory.createBuilder(RecordType.WCDMAIDENTITY);
            // With the 0 default, a key that is absent or does not hold a number never yields NaN,
            // so a record read here can be written back by getJSONObject.
            builder.addCellId(signalIdentityObj.optDouble("ci", 0));
            builder.addAreaCode(signalIdentityObj.optDouble("lac", 0));
            builder.addCountryCode(signalIdentityObj.optDouble("mc", 0));
            builder.addNetworkCode(signalIdentityObj.optDouble("mn", 0));
            builder.addPhysicalCellId(signalIdentityObj.optDouble("pci", 0));
            builder.addTrackingAreaCode(signalIdentityObj.optDouble("tac", 0));
            builder.addScramblingCode(signalIdentityObj.optDouble("psc", 0));
            gsmIdentityRecord = builder.build();
        }
        return gsmIdentityRecord;
    }

    public static class Builder extends Record.Builder
    {
        private double mAreaCode;
        private double mCellId;
        private double mCountryCode;
        private double mNetworkCode;
        private double mPhysicalCellId;
        private double mTrackingAreaCode;
        private double mScramblingCode;

        public Builder()
        {

        }

        /**
         * This setter and addAreaCode take a boxed Double, unlike the other setters, so passing
         * null throws NullPointerException on unboxing.
         */
        public Builder addCellId(Double cellId)
        {
            mCellId = cellId;
            return this;
        }

        public Builder addAreaCode(Double areaCode)
        {
            mAreaCode = areaCode;
            return this;
        }

        public Builder addCountryCode(double countryCode)
        {
            mCountryCode = countryCode;
            return this;
        }

        public Builder addNetworkCode(double networkCode)
        {
            mNetworkCode = networkCode;
            return this;
        }

        public Builder addPhysicalCellId(double physicalCellId)
        {
            mPhysicalCellId = physicalCellId;
            return this;
        }

        public Builder addTrackingAreaCode(double trackingCode)
        {
            mTrackingAreaCode = trackingCode;
            return this;
        }

        public Builder addScramblingCode(double scramblingCode)
        {
            mScramblingCode = scramblingCode;
            return this;
        }

        @Override
        public WcdmaIdentityRecord build()
        {
            return new WcdmaIdentityRecord(this);
        }
    }
}
