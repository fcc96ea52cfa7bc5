/*
 * Builds and posts a high-priority notification that expands to show the full text and opens the
 * given activity when tapped. The constructor only stores the context. Each createNotification
 * call fetches the notification service and posts under the fixed id 2, so a new call replaces a
 * notification from an earlier call that is still shown.
 */
package net.dratalin.gigabridgehelperlibrary;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

/**
 * Easy notification creation
 */

public class GHLNotificationCreater {
    private NotificationManager mNotificationManager;
    private Context mContext;

    public GHLNotificationCreater(Context context) {
        mContext = context;
    }

    public void createNotification(String text, Class activityToJumpTo, int smallLogoForNotificationBar, String bigHeaderForDetailNotification, int bigIconForDetailNotification) {
        //create launch intent if user clicks on notification
        Intent intent = new Intent(mContext, activityToJumpTo);


        // The intent carries no extras. Request code 0 and flags 0 mean every call asks for the
        // same pending intent for a given target activity.
        PendingIntent pIntent = PendingIntent.getActivity(mContext, 0, intent, 0);

        //big notification view if user expands notification
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.bigText(text);
        bigText.setBigContentTitle(bigHeaderForDetailNotification);

        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(mContext);
        // DEFAULT_ALL applies the default sound, vibration and lights. The accent color is read
        // from the library's colorPrimary resource, and the header serves as both the collapsed
        // title and the expanded title.
        mNotifyBuilder.
                setSmallIcon(smallLogoForNotificationBar).
                setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), bigIconForDetailNotification)).
                setColor(mContext.getResources().getColor(R.color.colorPrimary)).
                setContentTitle(bigHeaderForDetailNotification).
                setContentIntent(pIntent).
                setContentText(text).
                setDefaults(Notification.DEFAULT_ALL).
                setStyle(bigText).
                setPriority(NotificationCompat.PRIORITY_HIGH);


        mNotificationManager =

                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // GHLNotificationManager's Activity overload also posts under id 2, so a call to either
        // method replaces the other's notification.
        mNotificationManager.

                notify(2,

                        mNotifyBuilder.

                                build());
    }
}
