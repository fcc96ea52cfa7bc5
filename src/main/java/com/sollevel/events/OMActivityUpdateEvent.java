package com.sollevel.events;

import com.sollevel.util.OMDetectedActivity;

import java.util.List;

/**
 * An activity recognition result: the most probable activity and the probable ones, most probable
 * first.
 */
public class OMActivityUpdateEvent extends OMEvent {

    private final OMDetectedActivity mDetectedActivity;
    private final List<OMDetectedActivity> mProbableActivities;
    private final long mTime;
    private final long mElapsedRealtimeMillis;

    public OMActivityUpdateEvent(OMDetectedActivity detectedActivity, List<OMDetectedActivity> probableActivities,
                                 long time, long elapsedRealtimeMillis) {
        mDetectedActivity = detectedActivity;
        mProbableActivities = probableActivities;
        mTime = time;
        mElapsedRealtimeMillis = elapsedRealtimeMillis;
    }

    public OMDetectedActivity getDetectedActivity() {
        return mDetectedActivity;
    }

    public List<OMDetectedActivity> getProbableActivities() {
        return mProbableActivities;
    }

    public long getDetectionTime() {
        return mTime;
    }

    public long getElapsedRealTimeMillis() {
        return mElapsedRealtimeMillis;
    }
}
