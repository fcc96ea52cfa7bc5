package net.dratalin.gigabridgehelperlibrary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GHLNotificationCreaterTest {

    @Test
    public void postsNotificationWhoseTapOpensTheGivenActivity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new GHLNotificationCreater(app).createNotification("Log in to the hotspot", GHLMainActivity.class,
                R.mipmap.ic_launcher, "Captcha", R.mipmap.ic_launcher);

        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
        assertEquals("Captcha", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Log in to the hotspot", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        notification.contentIntent.send();
        assertEquals(GHLMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
