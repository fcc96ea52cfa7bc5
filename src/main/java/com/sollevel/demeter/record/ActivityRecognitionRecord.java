/*
 * Converts an activity-recognition entry, made of a moving flag, a list of motion activities and
 * two time stamps, to and from JSON. fromJson reads the keys into a Builder and builds the record.
 * getJSONObject writes the same "t", "mv", "et" and "act" keys back, with the flag as 1 or 0 so
 * that it passes the numeric check in fromJson on the way back in.
 */
package com.sollevel.demeter.record;

import com.sollevel.jsonlog.connection.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityRecognitionRecord extends Record {
    private static String TAG = "ActivityRecognitionRecord";
    private boolean mIsMoving;
    private List<MotionActivityRecord> mMotionActivityRecordList;

    public ActivityRecognitionRecord(Builder builder) {
        super(builder);
        mIsMoving = builder.isMoving;
        mMotionActivityRecordList = builder.motionActivityRecordList;
    }

    /**
     * Returns null for a null object. A missing "t" or "et" becomes 0, and a missing or empty
     * "act" array leaves the activity list empty.
     */
    public static ActivityRecognitionRecord fromJson(JSONObject activityRecognitionObj) {
        if (activityRecognitionObj != null) {
            Builder builder = new Builder();
            JSONArray motionActivities = activityRecognitionObj.optJSONArray("act");
            if (motionActivities != null && motionActivities.length() > 0) {
                for (int i = 0; i < motionActivities.length(); ++i) {
                    // A null result is dropped by addRecord, so the list never holds null.
                    builder.addRecord(MotionActivityRecord.fromJson(motionActivities.optJSONObject(i)));
                }
            }

            // "mv" is written as 1/0, so accept the numeric form as well as a boolean
            builder.addMoving(activityRecognitionObj.optBoolean("mv") || activityRecognitionObj.optInt("mv") != 0)
                    .addEndTimeStamp(activityRecognitionObj.optLong("et"))
                    .addTimeStamp(activityRecognitionObj.optLong("t"));

            return builder.build();
        }

        return null;
    }

    @Override
    public JSONObject getJSONObject() {
        JSONObject activityRecongnitionRecord = new JSONObject();
        try {
            activityRecongnitionRecord.put("t", mTimeStamp);
            activityRecongnitionRecord.put("mv", mIsMoving ? 1 : 0);
            activityRecongnitionRecord.put("et", mEndTimeStamp);
            // "act" is always written, as an empty array when no activity was added.
            JSONArray activityArray = new JSONArray();
            for (int i = 0; i < mMotionActivityRecordList.size(); i++)
                activityArray.put(mMotionActivityRecordList.get(i).getJSONObject());

            activityRecongnitionRecord.put("act", activityArray);
        } catch (JSONException ex) {
            Log.e(TAG, "JSONException:", ex.getMessage());
        }
        return activityRecongnitionRecord;
    }

    public static class Builder extends Record.Builder {
        private boolean isMoving;
        /**
         * Starts as an empty list, so build always yields a non-null list and getJSONObject can
         * loop over it without a null check.
         */
        private List<MotionActivityRecord> motionActivityRecordList = new ArrayList<>();

        public Builder addMoving (boolean isMoving) {
            this.isMoving = isMoving;
            return this;
        }

        public Builder addRecord(MotionActivityRecord motionActivityRecord) {
            if (motionActivityRecord != null)
                this.motionActivityRecordList.add(motionActivityRecord);

            return this;
        }

        @Override
        public ActivityRecognitionRecord build() {
            return new ActivityRecognitionRecord(this);
        }
    }
}
