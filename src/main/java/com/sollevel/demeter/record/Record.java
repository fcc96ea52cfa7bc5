/*
 * Base for records that turn themselves into JSON: each subclass builds its own object in
 * getJSONObject, and toJson or toEncoded nests that object under a root key chosen by the caller.
 * toJson returns it as text, and toEncoded returns it compressed and Base64-encoded. Subclass
 * builders extend Builder, whose three timestamps default to 0 and are copied into the record by
 * the constructor.
 */
package com.sollevel.demeter.record;

import android.util.Base64;

import com.sollevel.util.Log;
import com.sollevel.util.ZipUtil;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Record
{
    private static String TAG = "OM.Record";
    protected long mTimeStamp;

    protected long mStartTimeStamp;
    protected long mEndTimeStamp;

    public Record(Builder builder)
    {
        mTimeStamp = builder.mTimeStamp;
        mStartTimeStamp = builder.mStartTimeStamp;
        mEndTimeStamp = builder.mEndTimeStamp;

    }

    /**
     * Returns an empty string when ROOT is null or the subclass returns no object, as
     * ScanListRecord does. A JSONException from put is only logged, and the root object is still
     * compressed and encoded.
     */
    public String toEncoded(String ROOT)
    {
        String resultString = "";
        if(ROOT != null)
        {
            JSONObject rootObj = new JSONObject();
            JSONObject jsonObj = getJSONObject();
            if(jsonObj != null)
            {
                // wrap the record under the given root key
                try
                {
                    rootObj.put(ROOT, jsonObj);
                } catch (JSONException e)
                {
                    Log.e(TAG, new Object[] {"JSONException:", e.getMessage()});
                }
                Log.v(TAG, rootObj);
                // compress the rootObj (convert it to String first)
                byte[] compressedData = ZipUtil.compress(rootObj.toString());
                // base 64 encode it
                resultString = Base64.encodeToString(compressedData,Base64.NO_WRAP);
            }
        }
        return resultString;
    }

    /**
     * Same nesting and empty-string rules as toEncoded, but returns the JSON text uncompressed.
     */
    public String toJson(String ROOT)
    {
        String jsonString = "";

        if(ROOT != null) {
            JSONObject rootObj = new JSONObject();
            JSONObject jsonObj = getJSONObject();

            if(jsonObj != null) {
                // wrap the record under the given root key
                try {
                    rootObj.put(ROOT, jsonObj);
                } catch (JSONException e) {
                    Log.e(TAG, new Object[] {"JSONException:", e.getMessage()});
                }
                jsonString = rootObj.toString();
            }
        }
        return jsonString;
    }

    /**
     * May return null, which makes both toJson and toEncoded return an empty string.
     */
    public abstract JSONObject getJSONObject();

    public abstract static class Builder
    {
        private long mTimeStamp = 0;
        private long mStartTimeStamp = 0;
        private long mEndTimeStamp = 0;

        public abstract Record build();

        public Builder addTimeStamp(long millis) {
            mTimeStamp = millis;
            return this;
        }

        public Builder addStartTimeStamp(long startms){
            mStartTimeStamp = startms;
            return this;
        }

        public Builder addEndTimeStamp(long endms){
            mEndTimeStamp = endms;
            return this;
        }
    }
}
