package net.dratalin.wlanservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;

import com.fendatro.smartconnect.SolleVel;
import com.fendatro.smartconnect.connection.SMCStatusCode;
import com.fendatro.smartconnect.connection.SMCWiFiNetwork;
import com.sollevel.conn.ConnectFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import amion.AmIOnServer;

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
    public void aDestroyedServiceIsToldOfNoMoreConnections() throws Exception {
        AmIOnServer server = new AmIOnServer(0);
        try {
            ConnectFlow flow = new ConnectFlow(server.url("/generate_204"));
            // the service sets the SDK up once per process, and an earlier test may have started it keyless
            SolleVel.initialize("test-sdk-key", flow.ctx);
            ServiceController<IpassService> service = Robolectric.buildService(IpassService.class).create().startCommand(0, 1);
            SMCWiFiNetwork cafe = flow.attach().scan("CafeWifi", "[ESS]");
            service.destroy();
            File statusLog = new File(Environment.getExternalStorageDirectory(), "hotspotStatusChangeLog.txt");
            long logged = statusLog.length();
            assertTrue(SolleVel.getConnectionManager().connect(cafe));
            flow.waitForState(SMCStatusCode.ConnectionStatusCode.ASSOCIATING);

            assertEquals(logged, statusLog.length());
        } finally {
            server.stop();
        }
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
