package com.sollevel.sqm;

import android.content.Context;

import java.io.File;

/**
 * The result of one connection quality (speed) test, as an XML record. Each new record replaces
 * the last one in getDir("SQM")/sqm_connection_quality.xml.
 */
public class SQMConnectionQualityRecord extends SQMHashtable implements SQMRecord {

    private static final String SQMDIR = "SQM";
    private static final String SQMFILE = "sqm_connection_quality.xml";
    private static final String[] FIELDS = {"clientId", "companyId", "profileId", "sessionId", "time",
            "downloadRate", "uploadRate", "latency", "packetLoss", "testMode", "testStatus", "downloadServer",
            "uploadServer", "connectionMode"};

    private String mRecType;
    private String mSubRecType;

    @Override
    public String getFileName(Context context) {
        return getSQMLogFileName(context);
    }

    @Override
    public String getSQMLogFileName(Context context) {
        return new File(context.getDir(SQMDIR, Context.MODE_PRIVATE), SQMFILE).toString();
    }

    /** The set fields, in a fixed order, as elements of one connectionQuality element. */
    @Override
    public String getFormattedRecord(Context context) {
        StringBuilder xml = new StringBuilder("<connectionQuality>\n");
        for (String field : FIELDS) {
            String value = getAttribute(field);
            if (value != null && value.length() > 0)
                xml.append('<').append(field).append('>').append(value).append("</").append(field).append(">\n");
        }
        return xml.append("</connectionQuality>").toString();
    }

    @Override
    public boolean appendFile() {
        return false;
    }

    @Override
    public boolean containsAttribute(String key) {
        return containsKey(key);
    }

    @Override
    public String getAtrributeValue(String key) {
        return get(key);
    }

    @Override
    public String getRecType() {
        return mRecType;
    }

    @Override
    public void setRecType(String recType) {
        mRecType = recType;
    }

    @Override
    public String getSubRecType() {
        return mSubRecType;
    }

    @Override
    public void setSubRecType(String subRecType) {
        mSubRecType = subRecType;
    }
}
