/*
 * Describes one scan: a timestamp plus optional scan-list, geo-point, mobile and
 * activity-recognition sub-records, each nested under a short key. getJSONObject writes only the
 * sub-records that are set. fromJson reads the same keys back and hands a missing key to each
 * sub-record's fromJson as null. Only the "t" timestamp is written; the start and end timestamps
 * from Record.Builder are not.
 */
package com.sollevel.demeter.record;

import com.sollevel.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanRecord extends Record
{
    private static final String TAG = "OM.ScanRecord";
    private ScanListRecord mScanListRecord;
    private GeoRecord mGeoRecord;
    private MobileRecord mMobileRecord;
    private ActivityRecognitionRecord mActivityRecognitonRecord;

    public ScanRecord(Builder builder)
    {
        super(builder);
        this.mScanListRecord = builder.scanListRecord;
        this.mGeoRecord = builder.geoRecord;
        this.mMobileRecord = builder.mobileRecord;
        this.mActivityRecognitonRecord = builder.activityRecognitionRecord;
    }

    /**
     * Output keys are t, sl, gp, mb and actr. Serializing the mobile record has its own catch for
     * any Exception, so a failure there only drops "mb". A JSONException anywhere else stops the
     * remaining puts and returns the object built so far.
     */
    @Override
    public JSONObject getJSONObject()
    {
        JSONObject scanRecord = new JSONObject();
        try
        {
            scanRecord.put("t", mTimeStamp);
            if(mScanListRecord != null)
                scanRecord.put("sl", mScanListRecord.getJSONArray());
            if(mGeoRecord != null)
                scanRecord.put("gp", mGeoRecord.getJSONObject());
            try{
                if(mMobileRecord!=null)
                    scanRecord.put("mb", mMobileRecord.getJSONObject());
            }catch(Exception e){
                Log.e(TAG, new Object[] {"Exception:", e.getMessage()});
            }
            if(mActivityRecognitonRecord != null)
                scanRecord.put("actr", mActivityRecognitonRecord.getJSONObject());
        } catch (JSONException e)
        {
            Log.e(TAG, new Object[] {"JSONException:", e.getMessage()});
        }
        return scanRecord;
    }

    /**
     * scanRecordObject must be non-null. A missing "t" becomes 0 through optLong. A missing or
     * empty "sl" gives a null scan list, so a scan saved with an empty list comes back without
     * "sl" when it is serialized again.
     */
    public static ScanRecord fromJson(JSONObject scanRecordObject)
    {
        // The cast holds because RecordFactory maps RecordType.SCAN to ScanRecord.Builder.
        ScanRecord.Builder  builder = (ScanRecord.Builder)RecordFactory.createBuilder(RecordType.SCAN);
        builder.addTimeStamp(scanRecordObject.optLong("t"));
        builder.addGeoRecord(GeoRecord.fromJson(scanRecordObject.optJSONObject("gp")));
        builder.addMobileRecord(MobileRecord.fromJson(scanRecordObject.optJSONObject("mb")));
        //Parse Activity Recognition
        JSONObject activityRecognitionObj = scanRecordObject.optJSONObject("actr");
        builder.addActivityRecognitionRecord(ActivityRecognitionRecord.fromJson(activityRecognitionObj));
        builder.addScanListRecord(ScanListRecord.fromJson(scanRecordObject.optJSONArray("sl")));
        return builder.build();
    }

    public static class Builder extends Record.Builder
    {
        private ScanListRecord scanListRecord;
        private GeoRecord geoRecord;
        private MobileRecord mobileRecord;
        private ActivityRecognitionRecord activityRecognitionRecord;

        public ScanRecord.Builder addScanListRecord(ScanListRecord scanListRec)
        {
            this.scanListRecord = scanListRec;
            return this;
        }

        public ScanRecord.Builder addGeoRecord(GeoRecord geoRecord) {
            this.geoRecord = geoRecord;
            return this;
        }
        public ScanRecord.Builder addMobileRecord(MobileRecord mobileRecord) {
            this.mobileRecord = mobileRecord;
            return this;
        }

        public ScanRecord.Builder addActivityRecognitionRecord(ActivityRecognitionRecord activityRecogRecord){
            this.activityRecognitionRecord = activityRecogRecord;
            return this;
        }

        @Override
        public ScanRecord build()
        {
            return new ScanRecord(this);
        }
    }
}
