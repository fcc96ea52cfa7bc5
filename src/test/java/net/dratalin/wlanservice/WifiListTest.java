package net.dratalin.wlanservice;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowScanResult.newInstance;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.sollevel.conn.ConnectFlow;

import net.dratalin.launcher.Launcher;
import net.dratalin.launcher.WlanFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/**
 * The launcher's Wi-Fi list screen lists the networks the started SDK has found; with "Open" ticked in its
 * filter, only the open ones, on the next scan and when the list is opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiListTest {

    @Test
    public void openNetworkIsListedAsOpen() throws Exception {
        ConnectFlow flow = new ConnectFlow("http://127.0.0.1:9/generate_204");
        WLANService.setSdkKey("test-sdk-key", flow.ctx);
        Robolectric.buildService(IpassService.class).create().startCommand(0, 1);
        flow.attach();
        flow.scan("CafeWifi", "[ESS]");

        WlanFragmentActivity page = Launcher.press(net.dratalin.launcher.R.id.launcher_wifi_list, WlanFragmentActivity.class);
        ShadowLooper.idleMainLooper();
        View row = ((RecyclerView) page.findViewById(R.id.fragment_wifi_list)).getChildAt(0);
        assertEquals("CafeWifi", ((TextView) row.findViewById(R.id.wifilist_wifiname)).getText().toString());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.wifilist_encrypted).getVisibility());

        GridView types = page.findViewById(R.id.fragment_filterlocationtypes_gridview_locationtypes);
        types.performItemClick(types.getChildAt(0), 0, 0);
        shadowOf(flow.wm).setScanResults(Arrays.asList(newInstance("CafeWifi", "00:11:22:33:44:55", "[ESS]", -50, 2412),
                newInstance("HomeWifi", "00:11:22:33:44:66", "[WPA2-PSK-CCMP][ESS]", -50, 2412)));
        flow.ctx.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        for (int i = 0; i < 300 && IpassService.getService_instance().getWifiList().size() < 2; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(2, IpassService.getService_instance().getWifiList().size());
        assertOnlyCafeWifi(page);
        assertOnlyCafeWifi(Launcher.press(net.dratalin.launcher.R.id.launcher_wifi_list, WlanFragmentActivity.class));
    }

    private static void assertOnlyCafeWifi(WlanFragmentActivity page) {
        ShadowLooper.idleMainLooper();
        RecyclerView list = page.findViewById(R.id.fragment_wifi_list);
        assertEquals(1, list.getChildCount());
        assertEquals("CafeWifi", ((TextView) list.getChildAt(0).findViewById(R.id.wifilist_wifiname)).getText().toString());
    }
}
