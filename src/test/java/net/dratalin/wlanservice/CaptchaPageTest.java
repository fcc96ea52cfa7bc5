package net.dratalin.wlanservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;

import com.fendatro.smartconnect.SolleVel;
import com.sollevel.conn.ConnectFlow;
import com.sollevel.constants.EnumConnectionStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import amion.AmIOnServer;

/** On a hotspot that asks for a captcha, the notification opens the captcha page, which closes on the outcome. */
@RunWith(RobolectricTestRunner.class)
public class CaptchaPageTest {

    private AmIOnServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void captchaOutcomeClosesThePage() throws Exception {
        server = new AmIOnServer(0);
        ConnectFlow flow = new ConnectFlow(server.url("/generate_204"));
        WLANService.setSdkKey("test-sdk-key", flow.ctx);
        shadowOf((ConnectivityManager) flow.ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        IpassService service = Robolectric.buildService(IpassService.class).create().get();
        service.onStartCommand(null, 0, 1);
        flow.attach();
        assertEquals("", service.getHotspotCaptcha());
        assertTrue(SolleVel.getConnectionManager().connect(flow.scan("CafeWifi", "[ESS]")));
        flow.waitFor(EnumConnectionStatus.CONNECTING);
        flow.linkUp("CafeWifi", flow.joined().networkId);
        flow.waitFor(EnumConnectionStatus.CONNECTED);

        service.onConnectionStatusChanged(115, 0, SolleVel.getConnectionManager().getActiveNetwork(), 0);
        Notification shown = shadowOf((NotificationManager) flow.ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
        CaptchaWebviewActivity page = Robolectric.buildActivity(CaptchaWebviewActivity.class,
                shadowOf(shown.contentIntent).getSavedIntent()).setup().get();
        service.onConnectionStatusChanged(118, 0, SolleVel.getConnectionManager().getActiveNetwork(), 0);
        assertTrue(page.isFinishing());
        assertEquals(page.getString(R.string.captcha_successfully_connected), ShadowToast.getTextOfLatestToast());
    }
}
