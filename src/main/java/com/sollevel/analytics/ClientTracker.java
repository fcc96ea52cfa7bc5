package com.sollevel.analytics;

import android.content.Context;

/**
 * The client's analytics collector, handed to CoreTrackerService at SDK start. In test mode the
 * records it produces are marked as test records.
 */
public class ClientTracker {
    private final boolean mIsTestMode;

    public ClientTracker(Context context, boolean isTestMode) {
        mIsTestMode = isTestMode;
    }

    boolean isTestMode() {
        return mIsTestMode;
    }
}
