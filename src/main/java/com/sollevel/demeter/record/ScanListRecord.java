/*
 * Holds an ordered list of network records and serializes it as a JSON array rather than an
 * object. getJSONObject returns null, so toJson and toEncoded yield an empty string. The list is
 * instead emitted through getJSONArray, which ScanRecord places under "sl". fromJson reverses this
 * by parsing each element with NetworkRecord.fromJson.
 */
package com.sollevel.demeter.record;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScanListRecord extends Record
{
    private List<NetworkRecord> mNetworkRecordList;

    public ScanListRecord(Builder builder)
    {   
        super(builder);
        this.mNetworkRecordList = builder.mNetworkRecordList;
    }
    @Override
    public JSONObject getJSONObject()
    {
        // serialized as an array, see getJSONArray()
        return null;
    }
    /**
     * Keeps the list order and serializes each element with NetworkRecord.getJSONObject.
     */
    public JSONArray getJSONArray()
    {
        JSONArray networkRecordsArr = new JSONArray();
        NetworkRecord netRec;
        for(int i = 0; i < mNetworkRecordList.size(); i++)
        {
            netRec = mNetworkRecordList.get(i);
            networkRecordsArr.put(netRec.getJSONObject());
        }
        return networkRecordsArr;
    }
    
    /**
     * Returns null, not an empty record, when the array is null or empty. An element that is not
     * an object reaches NetworkRecord.fromJson as null, because optJSONObject returns null for it.
     */
    public static ScanListRecord fromJson(JSONArray scanListArray)
    {
        ScanListRecord record = null;
        if(scanListArray != null && scanListArray.length() > 0)
        {
            ScanListRecord.Builder builder = (ScanListRecord.Builder)RecordFactory.createBuilder(RecordType.SCAN_LIST);
            JSONObject networkRecordObj = null;
            List<NetworkRecord> networkRecordList = new ArrayList<NetworkRecord>();
            for(int i = 0; i < scanListArray.length(); i++)
            {
                networkRecordObj = scanListArray.optJSONObject(i);
                networkRecordList.add(NetworkRecord.fromJson(networkRecordObj));
            }
            builder.addNetworkList(networkRecordList);
            record = builder.build();
        }
        return record;
    }
    
    public static class Builder extends Record.Builder
    {
        /**
         * Starts empty, so a record built without addNetworkList serializes as an empty array.
         */
        private List<NetworkRecord> mNetworkRecordList = new ArrayList<NetworkRecord>();
        public Builder addNetworkList(List<NetworkRecord> networkList)
        {
            this.mNetworkRecordList = networkList;
            return this;
        }
        
        @Override
        public ScanListRecord build()
        {
            return new ScanListRecord(this);
        }
    }
}
