package net.dratalin.gigabridgehelperlibrary;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

/**
 * Managing notifications
 */

public class GHLNotificationManager {

    /**
     * Re-fetched on every call, so it carries no state from one call to the next.
     */
    private static NotificationManager mNotificationManager;

    /**
     * Creates a simple notification and shows a text to the user
     */
    public static void makeNotification(Activity mContext, String title, String text) {
        // Sets an ID for the notification, so it can be updated
        int notifyID = 2;

        // Id 2 is shared with GHLNotificationCreater, so either one replaces the other.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);
        mBuilder.setContentTitle(title);

        mBuilder.setContentText(text);
        // Gets an instance of the NotificationManager service
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Builds the notification and issues it.
        mNotificationManager.notify(notifyID, mBuilder.build());
    }

    /**
     * creates a notification with a small icon; tapping it opens the given activity.
     */

    public static void makeNotification(Context mContext, String title, String text, Class activityToDisplay, int smallIcon) {
        /**
         * creating notification
         */
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);
        mBuilder.setContentTitle(title);

        mBuilder.setContentText(text);

        mBuilder.setSmallIcon(smallIcon);


        /**
         * creating pending intent for starting the given activity
         */

        Intent notificationIntent = new Intent(mContext, activityToDisplay);
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the activity instead of
        // stacking a new one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_CANCEL_CURRENT cancels an earlier PendingIntent with the same request code and
        // intent before creating this one.
        PendingIntent intent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.setContentIntent(intent);

        // Id 3 is unique here, so only repeat calls of this method replace it.
        int notifyID = 3;


        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.notify(notifyID, mBuilder.build());

    }
}
