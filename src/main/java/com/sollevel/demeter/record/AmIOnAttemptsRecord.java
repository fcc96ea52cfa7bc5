package com.sollevel.demeter.record;

import com.sollevel.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One connectivity check (AmIOn trace entry): URL, HTTP status and the page it returned.
 */
public class AmIOnAttemptsRecord extends Record
{
    private static final String TAG = "OM.AmIOnAttemptsRecord";
    private String mUrl;
    private PageSourceRecord mPageSourceRecord;
    private int mHttpStatusCode;

    private AmIOnAttemptsRecord(Builder builder)
    {
        super(builder);
        mUrl = builder.mUrl;
        mPageSourceRecord = builder.mPageSourceRecord;
        mHttpStatusCode = builder.mHttpStatusCode;
    }

    @Override
    public JSONObject getJSONObject()
    {
        JSONObject attemptRec = new JSONObject();
        try
        {
            attemptRec.put(KeyConstants.START_TIMESTAMP, mStartTimeStamp);
            attemptRec.put(KeyConstants.END_TIMESTAMP, mEndTimeStamp);
            attemptRec.put(KeyConstants.AmIOnRecordKeys.URL, mUrl);
            attemptRec.put(KeyConstants.AmIOnRecordKeys.HTTP_STATUS_CODE, mHttpStatusCode);
            if (mPageSourceRecord != null)
                attemptRec.put(KeyConstants.AmIOnRecordKeys.PAGESOURCE, mPageSourceRecord.getJSONObject());
        }
        catch (JSONException e)
        {
            Log.e(TAG, "JSONException:", e.getMessage());
        }
        return attemptRec;
    }

    public static class Builder extends Record.Builder
    {
        private String mUrl;
        private PageSourceRecord mPageSourceRecord;
        private int mHttpStatusCode;

        public Builder addUrl(String url)
        {
            mUrl = url;
            return this;
        }

        public Builder addPageSourceRecord(PageSourceRecord pageSourceRecord)
        {
            mPageSourceRecord = pageSourceRecord;
            return this;
        }

        public Builder addHttpStatusCode(int httpStatusCode)
        {
            mHttpStatusCode = httpStatusCode;
            return this;
        }

        @Override
        public AmIOnAttemptsRecord build()
        {
            return new AmIOnAttemptsRecord(this);
        }
    }
}
