package com.sollevel.demeter.record;

import com.sollevel.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page seen by one AmIOn attempt: user agent, redirect type (0 manual, 1 automatic) and content.
 */
public class PageSourceRecord extends Record
{
    private static final String TAG = "OM.PageSourceRecord";
    private String mUserAgent;
    private int mRedirectType;
    private String mPageContent;

    private PageSourceRecord(Builder builder)
    {
        super(builder);
        mUserAgent = builder.mUserAgent;
        mRedirectType = builder.mRedirectType;
        mPageContent = builder.mPageContent;
    }

    @Override
    public JSONObject getJSONObject()
    {
        JSONObject pageRec = new JSONObject();
        try
        {
            pageRec.put(KeyConstants.PageSourceRecordKeys.CONTENT, mPageContent);
            pageRec.put(KeyConstants.PageSourceRecordKeys.USER_AGENT, mUserAgent);
            pageRec.put(KeyConstants.PageSourceRecordKeys.REDIRECT_TYPE, mRedirectType);
        }
        catch (JSONException e)
        {
            Log.e(TAG, "JSONException:", e.getMessage());
        }
        return pageRec;
    }

    public static class Builder extends Record.Builder
    {
        private String mUserAgent;
        private int mRedirectType;
        private String mPageContent;

        public Builder addUserAgent(String userAgent)
        {
            mUserAgent = userAgent;
            return this;
        }

        public Builder addRedirectType(int redirectType)
        {
            mRedirectType = redirectType;
            return this;
        }

        public Builder addPageContent(String pageContent)
        {
            mPageContent = pageContent;
            return this;
        }

        @Override
        public PageSourceRecord build()
        {
            return new PageSourceRecord(this);
        }
    }
}
