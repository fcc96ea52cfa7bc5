package com.sollevel.conn.util;

import static com.sollevel.conn.wlan.TestNetworks.network;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMConnectionProgressEvent;
import com.sollevel.events.OMProvisionEvent;
import com.sollevel.update.ProvisionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The Wi-Fi layer's clock is the test's (its packages are instrumented), so the nine minutes can pass. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.sollevel.conn.util", "com.sollevel.conn.wlan"})
public class LazySsidManagerTest {

    private static WifiManager configure(Context ctx, String... ssids) {
        WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        for (String ssid : ssids) {
            WifiConfiguration config = new WifiConfiguration();
            config.SSID = "\"" + ssid + "\"";
            wm.addNetwork(config);
        }
        return wm;
    }

    private static List<String> configured(WifiManager wm) {
        List<String> ssids = new ArrayList<>();
        for (WifiConfiguration config : wm.getConfiguredNetworks())
            ssids.add(config.SSID);
        return ssids;
    }

    private static ConnectionManagerSM provisionedManager(Context ctx) {
        com.sollevel.util.Log.createInstance(ctx, true);
        ConnectionManagerSM cm = ConnectionManagerSM.getInstance(ctx);
        EventCenter.getInstance().broadcast(new OMProvisionEvent(ProvisionManager.ProvisionOperationState.PROVISION_COMPLETED,
                ProvisionManager.ProvisionResult.SUCCESS, false, false));
        return cm;
    }

    private static void progress(EnumConnectionStatus status, WiFiNetwork network, EnumConnectionMode mode) {
        EventCenter.getInstance().broadcast(new OMConnectionProgressEvent(status, network, mode, 0, null, null, null));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A login network's profile, or an open one the user chose, is removed nine minutes after
     * its disconnect (an auto-connected one at once when the am-I-on test then fails); other
     * profiles stay.
     */
    @Test
    public void profilesAreRemovedNineMinutesAfterTheirDisconnect() {
        Application ctx = RuntimeEnvironment.getApplication();
        WifiManager wm = configure(ctx, "Street", "Square", "Lobby", "Hall");
        ConnectionManagerSM cm = provisionedManager(ctx);

        progress(EnumConnectionStatus.DISCONNECTED, network("Street", null), EnumConnectionMode.AUTO_CONN);
        progress(EnumConnectionStatus.DISCONNECTED, network("Square", null), EnumConnectionMode.USER_CONN);
        progress(EnumConnectionStatus.DISCONNECTED, network("Nowhere", "GIS"), EnumConnectionMode.AUTO_CONN);
        progress(EnumConnectionStatus.DISCONNECTED, network("Lobby", "GIS"), EnumConnectionMode.AUTO_CONN);
        assertNull(cm.getLazyInfo("Street"));
        assertNotNull(cm.getLazyInfo("Square"));
        assertNull(cm.getLazyInfo("Nowhere"));
        progress(EnumConnectionStatus.AMION_FAILED, network("Lobby", "GIS"), EnumConnectionMode.AUTO_CONN);
        progress(EnumConnectionStatus.AMION_FAILED, network("Square", null), EnumConnectionMode.USER_CONN);
        assertNull(cm.getLazyInfo("Lobby"));
        assertEquals("[\"Street\", \"Square\", \"Hall\"]", configured(wm).toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        progress(EnumConnectionStatus.DISCONNECTED, network("Hall", "GIS"), EnumConnectionMode.AUTO_CONN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertEquals("[\"Street\", \"Hall\"]", configured(wm).toString());
        assertNull(cm.getLazyInfo("Square"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals("[\"Street\"]", configured(wm).toString());
    }
}
