package net.dratalin.wlanservice;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sollevel.conn.ConnectFlow;

import net.dratalin.launcher.Launcher;
import net.dratalin.launcher.WlanFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** J13: the launcher's Wi-Fi list screen lists the networks the started SDK has found. */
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
    }
}
