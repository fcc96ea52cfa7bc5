package net.dratalin.wlanservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import net.dratalin.launcher.LauncherActivity;
import net.dratalin.launcher.WlanFragmentActivity;
import net.dratalin.stubs.AppServers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import activation.ActivationServer;

/** A hotspot subscriber's token activates the SDK against the stand-ins; the launcher, the host, shows the outcome. */
@RunWith(RobolectricTestRunner.class)
public class HotspotSubscriptionTest {

    private ActivationServer activation;

    @After
    public void stopServers() {
        AppServers.stop();
        activation.stop();
    }

    @Test
    public void subscribersTokenActivatesTheSdkAndTheLauncherShowsIt() throws Exception {
        AppServers.start();
        activation = new ActivationServer(new File(System.getProperty("stub.data")));
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        WLANService.setSdkKey("test-sdk-key", launcher);
        launcher.findViewById(net.dratalin.launcher.R.id.launcher_wlan_service).performClick();
        Robolectric.buildService(IpassService.class, shadowOf(launcher).getNextStartedService()).create().startCommand(0, 1);
        launcher.findViewById(net.dratalin.launcher.R.id.launcher_wlan_embedded).performClick();
        Robolectric.buildActivity(WlanFragmentActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();

        TextView result = launcher.findViewById(net.dratalin.launcher.R.id.launcher_result);
        String activated = launcher.getString(net.dratalin.launcher.R.string.launcher_hotspot_activation, true, "");
        for (int i = 0; i < 500 && !activated.equals(result.getText().toString()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(activated, result.getText().toString());
        assertTrue(WLANService.isIPassActivated());
        assertTrue(new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "hotspotLog.txt").toPath()))
                .startsWith("Ipass Service Startet at: "));

        // the start page opened again shows the active subscription and its connection rows
        WlanFragmentActivity page = Robolectric.buildActivity(WlanFragmentActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page.getString(R.string.subscription_status_active),
                ((TextView) page.findViewById(R.id.textView_subscription_status)).getText().toString());
        assertEquals("No Information", ((TextView) page.findViewById(R.id.textView_connection_quality_value)).getText().toString());
    }
}
