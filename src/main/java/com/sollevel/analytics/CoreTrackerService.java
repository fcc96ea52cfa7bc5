package com.sollevel.analytics;

import android.content.Context;

import com.sollevel.demeter.DemeterManager;

/**
 * Starts analytics collection once per process: the Demeter manager, which records connection
 * attempts, sessions, scans and usage and uploads them.
 */
public class CoreTrackerService {
    private static CoreTrackerService sInstance;
    private ClientTracker mTracker;

    public static synchronized CoreTrackerService getInstance() {
        if (sInstance == null)
            sInstance = new CoreTrackerService();
        return sInstance;
    }

    public synchronized void initialize(Context context, ClientTracker tracker) {
        if (mTracker != null)
            return;
        mTracker = tracker;
        DemeterManager.getInstance(context).initialize(tracker.isTestMode());
    }
}
