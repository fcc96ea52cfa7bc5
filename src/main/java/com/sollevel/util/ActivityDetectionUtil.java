/*
 * Works out whether the device is moving from activity-recognition updates and broadcasts the
 * result to other components. init must run first: it stores the context, starts detection and
 * subscribes two receivers to EventCenter. Screen events turn detection on and off, while each
 * activity update stores the latest detected activity, recomputes the moving state from it and the
 * second probable activity, and broadcasts a DeviceMovingEvent. All state is static and shared, so
 * the getters return the last stored values, which are null or false before any update arrives.
 */
package com.sollevel.util;

import android.content.Context;

import com.sollevel.constants.EnumActivityType;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.DeviceMovingEvent;
import com.sollevel.events.OMActivityUpdateEvent;
import com.sollevel.events.OMScreenEvent;
import com.sollevel.osplugin.activity.ActivityDetection;
import com.sollevel.receiver.OMEventReceiver;

import java.util.List;

public class ActivityDetectionUtil {

    private static final String TAG = "OM.ActivityDetectionUtil";

    private static Context mContext;
    private static OMDetectedActivity mCurrentDetectedActivity = null;
    private static List<OMDetectedActivity> mProbableActivities = null;
    private static ActivityReceiver mActivityReceiver;
    private static ScreenReceiver mScreenEventReceiver;

    /**
     * The top activity must reach 50 to count, and the second probable activity only 40, so it is
     * checked with a looser bar.
     */
    private static int PROBABLE_ACTIVITY_CONFIDENCE_THRESHOLD = 50;
    private static int NEXT_PROBABLE_ACTIVITY_CONFIDENCE_THRESHOLD = 40;

    private static boolean mIsMoving;

    /**
     * Lowest activity level that counts as moving; the default 1 accepts running, bicycle and
     * vehicle but not walking.
     */
    private static int mMovingConfigFlag = 1;

    /**
     * The levels rise from walking to vehicle, so comparing a level against mMovingConfigFlag
     * selects that activity and every faster one.
     */
    private static final int FLAG_WALKING = 0;
    private static final int FLAG_RUNNING = 1;
    private static final int FLAG_ON_BICYCLE = 2;
    private static final int FLAG_VEHICLE = 3;

    public static void init(Context context) {
        mContext = context;
        ActivityDetection.getInstance(mContext).startDetection();

        mActivityReceiver = new ActivityReceiver();
        mScreenEventReceiver = new ScreenReceiver();
        EventCenter.getInstance().subscribe(OMActivityUpdateEvent.class, mActivityReceiver);
        EventCenter.getInstance().subscribe(OMScreenEvent.class, mScreenEventReceiver);
    }

    /**
     * Takes effect only on the next activity update, because mIsMoving is recomputed only then.
     */
    public static void setMovingConfigFlag(int flag) {
        mMovingConfigFlag = flag;
    }

    public static OMDetectedActivity getLastDetectedActivity() {
        return mCurrentDetectedActivity;
    }

    /**
     * Returns the value cached by the last activity update and does no new detection.
     */
    public static boolean isMoving() {
        return mIsMoving;
    }

    /**
     * Example with flag 1: the top activity is WALKING at 80, which fails the type check; the
     * second entry is IN_VEHICLE at 45, which passes 45 >= 40 with 1 <= 3, so the result is true.
     */
    private static boolean isMoving(OMDetectedActivity currentDetectedActivity,
            List<OMDetectedActivity> probableActivities) {
        boolean detectedActivityMoving = false;
        if (currentDetectedActivity == null) {
            Log.e(TAG, new Object[] {"activity not available"});
        } else {
            EnumActivityType curActivityType = currentDetectedActivity.getActivityType();
            int curConfidence = currentDetectedActivity.getConfidence();

            detectedActivityMoving = isMovingActivityType(curActivityType) &&
                    matchesConfidenceThreshold(curConfidence, PROBABLE_ACTIVITY_CONFIDENCE_THRESHOLD);
            
            // The second entry is logged whenever it exists, but it is used only when the top
            // activity did not already count as moving.
            if (probableActivities != null && probableActivities.size() > 1) {
                OMDetectedActivity probableActivity2 = probableActivities.get(1);
                Log.d(TAG, new Object[]  { "second activity",probableActivity2.getActivityType() });
                if (!detectedActivityMoving) {
                    detectedActivityMoving =
                            isMovingActivityType(probableActivity2.getActivityType()) &&
                                    matchesConfidenceThreshold(probableActivity2.getConfidence(),
                                                               NEXT_PROBABLE_ACTIVITY_CONFIDENCE_THRESHOLD);
                }
            }
        }
        return detectedActivityMoving;
    }


    /**
     * Example with flag 2: IN_VEHICLE and ON_BICYCLE give true, while RUNNING and WALKING give
     * false; a flag above 3 makes every type false, and other types or null give false.
     */
    public static boolean isMovingActivityType(EnumActivityType activity) {
        boolean isMovingActivity = false;
        if (activity != null) {
            switch (activity) {
                case IN_VEHICLE:
                    isMovingActivity = mMovingConfigFlag <= FLAG_VEHICLE;
                    break;

                case ON_BICYCLE:
                    isMovingActivity = mMovingConfigFlag <= FLAG_ON_BICYCLE;
                    break;

                case RUNNING:
                    isMovingActivity = mMovingConfigFlag <= FLAG_RUNNING;
                    break;

                case WALKING:
                    isMovingActivity = mMovingConfigFlag == FLAG_WALKING;
                    break;
            }
        }

        return isMovingActivity;
    }

    /**
     * The comparison is inclusive, so a confidence exactly equal to the threshold passes.
     */
    private static boolean matchesConfidenceThreshold(int activityConfidence,
            int maxConfidenceThreshold) {
        return activityConfidence >= maxConfidenceThreshold ? true : false;
    }

    /**
     * Detection runs only while the screen is on; after it turns off, mIsMoving keeps its last
     * value until updates resume.
     */
    private static class ScreenReceiver extends OMEventReceiver<OMScreenEvent> {

        @Override
        public void onEvent(OMScreenEvent event) {
            boolean screenOn = event.isScreenOn();
            if(screenOn)
                ActivityDetection.getInstance(mContext).startDetection();
            else
                ActivityDetection.getInstance(mContext).stopDetection();
        }
    }

    private static class ActivityReceiver extends OMEventReceiver<OMActivityUpdateEvent> {
        @Override
        public void onEvent(OMActivityUpdateEvent event) {
            mCurrentDetectedActivity = event.getDetectedActivity();
            List<OMDetectedActivity> probableActivities = event.getProbableActivities();

            Log.d(TAG, new Object[] { "Activity received!",
                    String.valueOf(event.getDetectedActivity()) });
            // Stores the result in the shared field before broadcasting, so listeners that call
            // isMoving() during the event see the new value.
            mIsMoving = isMoving(mCurrentDetectedActivity, probableActivities);

            // Broadcasts on every update, even when the moving state has not changed.
            EventCenter.getInstance().broadcast(new DeviceMovingEvent(mIsMoving));
        }

    }
}
