package net.dratalin.launcher;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import net.dratalin.wlanservice.WLANService;

/**
 * Host page that embeds the WLAN module's fragment (WLANService.getWlanUiAsFragment), as a host
 * app's menu entry would; with WIFI_LIST, its Wi-Fi list and type filter (launcher_wifi_list.xml).
 */
public class WlanFragmentActivity extends AppCompatActivity {

    static final String WIFI_LIST = "wifiList";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra(WIFI_LIST, false)) {
            setContentView(R.layout.launcher_wifi_list);
        } else if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content,
                    WLANService.getWlanUiAsFragment(getString(R.string.launcher_demo_user), getString(R.string.launcher_demo_password)))
                    .commit();
        }
    }
}
