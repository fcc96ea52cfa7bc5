/*
 * Describes one session: start and end timestamps, a base session id, an optional network record,
 * lists of scan and speed-test records, and WiFi and cell usage. getJSONObject nests each part
 * under a short key and builds a UsageRecord on the fly to hold the usage data. fromJson reads the
 * same keys back through each sub-record's fromJson. Instances come only from Builder.build
 * because the constructor is private, and the builder keeps the lists it is given without copying
 * them.
 */
package com.sollevel.demeter.record;

import com.sollevel.jsonlog.activation.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionRecord extends Record
{
    private static final String TAG = "SessionRecord";

    private NetworkRecord mNetworkRecord;
    private String mBaseSessionId;

    private List<ScanRecord> mListScanRecord;
    private List<SpeedRecord> mListSpeedRecord;

    private List<CellUsageRecord> mCellUsageRecords;
    private WiFiUsageRecord mWiFiUsageRecord;

    private SessionRecord(Builder builder)
    {
        super(builder);
        mNetworkRecord = builder.networkRecord;
        mBaseSessionId = builder.baseSessionId;
        mListScanRecord = builder.listScanRecords;
        mListSpeedRecord = builder.listSpeedRecords;
        mCellUsageRecords = builder.cellUsageRecord;
        mWiFiUsageRecord = builder.wiFiUsageRecord;
    }

    @Override
    public JSONObject getJSONObject()
    {
        // Keys are written in this order: st, net, bsid, scans, spds, usg, et. The record's own
        // mTimeStamp is not written. A null base session id leaves out "bsid", because org.json's
        // put removes a key whose value is null.
        JSONObject sessionRecord = new JSONObject();
        try
        {
            // session start time stamp
            sessionRecord.put("st", mStartTimeStamp);
            // network available object
            if(mNetworkRecord!=null)
                sessionRecord.put("net", mNetworkRecord.getJSONObject());
            //base session id
            sessionRecord.put("bsid", mBaseSessionId);
            // scan records
            if(mListScanRecord != null)
            {
                JSONArray scanList = new JSONArray();
                ScanRecord scanRec;
                for(int i = 0; i < mListScanRecord.size(); i++)
                {
                    scanRec = mListScanRecord.get(i);
                    scanList.put(scanRec.getJSONObject());
                }
                // An empty list writes no "scans" key, so null and empty lists serialize the same
                // way.
                if(scanList.length()>0)
                    sessionRecord.put("scans", scanList);
            }
            // speed test records
            if(mListSpeedRecord!=null)
            {
                //session->arr(speedRecord->obj1,speedRecord->obj2,...)
                JSONArray listSpeedRecords = new JSONArray();
                SpeedRecord speedRecord;
                for(int i = 0; i < mListSpeedRecord.size(); i++)
                {
                    speedRecord = mListSpeedRecord.get(i);
                    listSpeedRecords.put(speedRecord.getJSONObject());
                }

                // As with scans, an empty list leaves out "spds".
                if(listSpeedRecords.length()>0)
                    sessionRecord.put("spds", listSpeedRecords);
            }

            // Usage is written if either part is set. The factory's UsageRecord builder receives
            // whichever of WiFi and cell usage exist, and the result goes under "usg".
            if(mWiFiUsageRecord != null || mCellUsageRecords != null) {
                UsageRecord.Builder builder = (UsageRecord.Builder)RecordFactory.createBuilder(RecordType.USAGE_RECORD);
                if(mWiFiUsageRecord != null)
                    builder.setWifiUsageRecord(mWiFiUsageRecord);
                if(mCellUsageRecords != null)
                    builder.setCellUsageRecord(mCellUsageRecords);
                UsageRecord record = builder.build();
                sessionRecord.put("usg", record.getJSONObject());
            }
            // session end time stamp
            sessionRecord.put("et", mEndTimeStamp);
        } catch(JSONException ex)
        {
            // A JSONException is only logged, and any keys not yet written, including "et", are
            // missing from the returned object.
            Log.e(TAG, new Object[] {"JSONException", ex.getMessage()});
        }
        return sessionRecord;
    }

    /**
     * Builds a session record from its JSON form.
     * @param sessionRecordObj session JSON object
     * @param cellUsageRecords cell usage records to use instead of the parsed ones, or null
     * @return the session record
     * @throws JSONException
     */
    public static SessionRecord fromJson(JSONObject sessionRecordObj, List<CellUsageRecord> cellUsageRecords) throws JSONException
    {
        SessionRecord.Builder builder = (SessionRecord.Builder)RecordFactory.createBuilder(RecordType.SESSION);
        // A missing "st" or "et" becomes 0 through optLong.
        builder.addStartTimeStamp(sessionRecordObj.optLong("st")).
                addEndTimeStamp(sessionRecordObj.optLong("et"));
        // A missing "bsid" gives optString's default rather than null, so serializing again writes
        // a "bsid" key.
        builder.addBaseSessionId(sessionRecordObj.optString("bsid"));
        //NetworkRecord
        JSONObject networkRecordObj = sessionRecordObj.optJSONObject("net");
        builder.addNetworkRecord(NetworkRecord.fromJson(networkRecordObj));
        //ScanRecords
        JSONArray scanRecords = sessionRecordObj.optJSONArray("scans");
        builder.addScanRecords(getScanRecords(scanRecords));
        //Speed test records
        JSONArray speedRecords = sessionRecordObj.optJSONArray("spds");
        builder.addSpeedRecords(getSpeedRecords(speedRecords));

        //Usage records - WiFi and Cell
        JSONObject usageRecordObj = sessionRecordObj.optJSONObject("usg");
        if(usageRecordObj != null){
            JSONObject wifiUsageRecordObj = usageRecordObj.optJSONObject("wifiusg");
            builder.addWiFiUsageRecord(WiFiUsageRecord.fromJson(wifiUsageRecordObj));
            if(cellUsageRecords == null){
                JSONArray cellUsageRecordObj = usageRecordObj.optJSONArray("cellusg");
                builder.addCellUsageRecord(CellUsageRecord.fromJson(cellUsageRecordObj));
            }else{
                builder.addCellUsageRecord(cellUsageRecords);
            }
        }
        return builder.build();
    }

    /**
     * Returns null, not an empty list, for a null or empty array. Each element goes to
     * SpeedRecord.fromJson, and non-object elements are passed as null.
     */
    private static List<SpeedRecord> getSpeedRecords(JSONArray speedRecords) {
        List<SpeedRecord> list = null;
        if(speedRecords !=null && speedRecords.length() > 0)
        {
            list = new ArrayList<SpeedRecord>();
            for(int i = 0; i < speedRecords.length(); i++)
            {
                list.add(SpeedRecord.fromJson(speedRecords.optJSONObject(i)));
            }
        }
        return list;
    }

    /**
     * Same null-for-empty rule as getSpeedRecords. Each element of "scans" must be a JSON object,
     * because ScanRecord.fromJson reads its argument directly.
     */
    private static List<ScanRecord> getScanRecords(JSONArray scanRecords) {
        List<ScanRecord> list = null;
        if(scanRecords != null && scanRecords.length() > 0){
            list = new ArrayList<ScanRecord>();
            for(int i = 0; i < scanRecords.length(); i++)
            {
                list.add(ScanRecord.fromJson(scanRecords.optJSONObject(i)));
            }
        }
        return list;
    }

    /**
     * Session builder
     *
     */
    public static class Builder extends Record.Builder
    {
        private NetworkRecord networkRecord;
        private String baseSessionId;
        private List<ScanRecord> listScanRecords;
        private List<SpeedRecord> listSpeedRecords;
        private List<CellUsageRecord> cellUsageRecord;
        private WiFiUsageRecord wiFiUsageRecord;

        public SessionRecord.Builder addNetworkRecord(NetworkRecord networkRecord) {
            this.networkRecord = networkRecord;
            return this;
        }

        public SessionRecord.Builder addBaseSessionId(String baseSessionId) {
            this.baseSessionId = baseSessionId;
            return this;
        }

        /**
         * Stores the list itself, not a copy, so later changes by the caller show up in the built
         * record.
         */
        public SessionRecord.Builder addScanRecords(List<ScanRecord> scanRecords)
        {
            this.listScanRecords = scanRecords;
            return this;
        }

        public SessionRecord.Builder addSpeedRecords(List<SpeedRecord> speedRecords)
        {
            this.listSpeedRecords = speedRecords;
            return this;
        }

        /**
         * The list is stored as given. A null list means no cell usage is passed to UsageRecord
         * when the session is serialized.
         */
        public SessionRecord.Builder addCellUsageRecord(List<CellUsageRecord> cellUsageRecords){
            this.cellUsageRecord = cellUsageRecords;
            return this;
        }

        public SessionRecord.Builder addWiFiUsageRecord(WiFiUsageRecord usageRecord){
            this.wiFiUsageRecord= usageRecord;
            return this;
        }

        @Override
        public SessionRecord build()
        {
            return new SessionRecord(this);
        }
    }
}
