package net.dratalin.wlanservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.fendatro.smartconnect.connection.SMCWiFiNetwork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The background Wi-Fi service, its status queries and the captcha notification. */
@RunWith(RobolectricTestRunner.class)
public class IpassServiceTest {

    @Test
    public void startAsksOnceForThePermissionsAndStartsTheService() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        WLANService.startIPassService(activity);
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(IpassService.class.getName(), service.getComponent().getClassName());

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        shadowOf(activity.getApplication()).grantPermissions(shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        WLANService.startIPassService(activity);
        assertSame(dialog, ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void notActivatedServiceHasNoHotspotAndNoSubscription() {
        Robolectric.buildService(IpassService.class).create().startCommand(0, 1);
        assertFalse(WLANService.isIPassActivated());
        assertEquals("", WLANService.getSubscriptionEndDate(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void captchaPendingPostsTheCaptchaNotification() {
        IpassService service = Robolectric.buildService(IpassService.class).create().get();
        service.onStartCommand(null, 0, 1);
        service.onConnectionStatusChanged(115, 0, new SMCWiFiNetwork(), 0);

        Context app = RuntimeEnvironment.getApplication();
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
        assertEquals(app.getString(R.string.notification_captcha_needed), shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(CaptchaWebviewActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
