package com.sollevel.sqmfilters;

import android.content.Context;

import com.sollevel.sqm.SQMRecord;

/**
 * Server-set filters of SQM records: which record types are not recorded, and what is removed from
 * the others. No filter configuration reaches this build (none of its files names one), so every
 * record is recorded as it is.
 */
public class SQMFilters {

    private static SQMFilters sInstance;

    public static synchronized SQMFilters getInstance(Context context) {
        if (sInstance == null)
            sInstance = new SQMFilters();
        return sInstance;
    }

    public boolean isRecordingDisabled(SQMRecord record) {
        return false;
    }

    public void applyFilter(SQMRecord record) {
    }
}
