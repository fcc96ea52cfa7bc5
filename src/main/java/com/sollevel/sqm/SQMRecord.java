package com.sollevel.sqm;

import android.content.Context;

/**
 * A service-quality record that SQMDataCollector writes to disk: its file names, its XML text and
 * its attributes.
 */
public interface SQMRecord {

    /** The file the record is written to. */
    String getFileName(Context context);

    /** The file holding the last record written, which ReadFromDisk returns. */
    String getSQMLogFileName(Context context);

    String getFormattedRecord(Context context);

    /** True when records are appended to their file, false when each one replaces it. */
    boolean appendFile();

    boolean containsAttribute(String key);

    String getAtrributeValue(String key);

    String getRecType();

    void setRecType(String recType);

    String getSubRecType();

    void setSubRecType(String subRecType);
}
