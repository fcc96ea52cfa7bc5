/*
 * Starts Play services activity recognition through one shared GoogleApiClient and turns each
 * recognition result it delivers into an app-wide event. startDetection builds and connects the
 * client. Once the connection is made, onConnected creates a PendingIntent aimed at the nested
 * IntentService and asks for updates about every 15 seconds. stopDetection removes that request
 * and disconnects. The service copies the most probable activity and the list of probable
 * activities into OMDetectedActivity objects and broadcasts them through EventCenter.
 */
package com.sollevel.osplugin.activity;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMActivityUpdateEvent;
import com.sollevel.util.Log;
import com.sollevel.util.OMDetectedActivity;

import java.util.ArrayList;
import java.util.List;

public class ActivityDetection
        implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "OM.ActivityDetection";
    /**
     * Passed to requestActivityUpdates as the requested interval, so 15000 means about one result
     * every 15 seconds.
     */
    private static final int DETECTION_INTERVAL = 15000; //in milliseconds

    /**
     * Assigned only in onConnected, so before the first successful connection stopDetection skips
     * removing updates and only disconnects.
     */
    private PendingIntent mActivityDetectionIntent;
    private Context mContext;
    /**
     * Static, so it is shared by every instance; startDetection replaces it rather than adding a
     * second client.
     */
    private static GoogleApiClient mGoogleApiClient;

    private static ActivityDetection mInstance;

    /**
     * Lazily created singleton: the context from the first call is kept, and contexts passed later
     * are ignored.
     */
    public static ActivityDetection getInstance(Context context) {

        if (mInstance == null) {
            mInstance = new ActivityDetection(context);
        }
        return mInstance;
    }

    private ActivityDetection(Context context) {

        mContext = context;
    }

    /**
     * Start activity detection
     */
    public void startDetection() {

        try {
            // Each call stops any previous client before building a new one into the static field.
            if (mGoogleApiClient != null) {
                stopDetection();
            }
            // This instance is registered for callbacks, so its onConnected issues the update
            // request for this client.
            mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(ActivityRecognition.API)
                    .build();

            // connect() returns before the connection is made; updates are requested later, in
            // onConnected, not here.
            mGoogleApiClient.connect();
        }
        catch (Exception e) {

            // Build or connect failures are only logged, and the caller gets no signal.
            Log.e(TAG, new Object[]{e.getMessage()});
        }

    }

    /**
     * Stop activity detection
     */
    public void stopDetection() {

        try {
            // Updates can only be removed on a connected client, using the same PendingIntent that
            // registered them.
            if (mGoogleApiClient.isConnected() && mActivityDetectionIntent != null) {
                ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(
                        mGoogleApiClient,
                        mActivityDetectionIntent
                );
            }
            // Disconnects whether or not updates were removed above.
            mGoogleApiClient.disconnect();
            Log.i(TAG, new Object[]{"Stopping activity detection.."});
        }
        catch (Exception e) {
            Log.e(TAG, new Object[]{e.getMessage()});
        }
    }

    @Override
    public void onConnected(Bundle bundle) {

        Log.i(TAG, new Object[]{"Connected!!"});
        Intent intent = new Intent(mContext, ActivityDetectionService.class);
        // The same component intent with request code 0 gives back an equal PendingIntent on each
        // connection, so the one stored here matches what removeActivityUpdates needs.
        mActivityDetectionIntent = PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(
                mGoogleApiClient,
                DETECTION_INTERVAL,
                mActivityDetectionIntent
        );
    }

    /**
     * Suspension is not acted on here: nothing is logged and no new request is made.
     */
    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Static nested class with a public no-argument constructor, which the framework needs in
     * order to create the service that the PendingIntent starts.
     */
    public static class ActivityDetectionService extends IntentService {

        private static final String TAG = "OM.ActivityDetection";

        public ActivityDetectionService() {
            // The name passed to IntentService names its worker thread; onHandleIntent runs there,
            // one intent at a time.
            super(TAG);
        }

        @Override
        protected void onHandleIntent(Intent intent) {

            try {
                // Intents that carry no recognition result are ignored, and no event is sent.
                if (ActivityRecognitionResult.hasResult(intent)) {
                    ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
                    DetectedActivity detectedMostProbable = result.getMostProbableActivity();
                    List<DetectedActivity> detectedProbable = result.getProbableActivities();

                    Log.i(TAG, new Object[]{result.toString()});

                    OMDetectedActivity mostProbableActivity = new OMDetectedActivity(detectedMostProbable.getType(), detectedMostProbable.getConfidence());
                    List<OMDetectedActivity> listProbableActivities = new ArrayList<>();

                    // Copies each probable activity in the order given; an empty list gives an
                    // empty list in the event.
                    for (int i = 0; i < detectedProbable.size(); i++) {

                        DetectedActivity activity = detectedProbable.get(i);
                        OMDetectedActivity detectedActivity = new OMDetectedActivity(activity.getType(), activity.getConfidence());
                        listProbableActivities.add(detectedActivity);
                    }

                    // getTime() is wall-clock milliseconds and getElapsedRealtimeMillis() is time
                    // since boot; the event carries both.
                    OMActivityUpdateEvent activityUpdateEvent = new OMActivityUpdateEvent(mostProbableActivity, listProbableActivities,
                            result.getTime(), result.getElapsedRealtimeMillis());
                    EventCenter.getInstance().broadcast(activityUpdateEvent);
                }
            } catch (Exception e) {
                Log.e(TAG, new Object[]{e.getMessage()});
            }
        }
    }
}
