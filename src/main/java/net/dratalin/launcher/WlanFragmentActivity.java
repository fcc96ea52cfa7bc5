package net.dratalin.launcher;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import net.dratalin.wlanservice.WLANService;

/**
 * Host page that embeds the WLAN module's fragment (WLANService.getWlanUiAsFragment), as a host
 * app's menu entry would.
 */
public class WlanFragmentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content,
                    WLANService.getWlanUiAsFragment(getString(R.string.launcher_demo_user), getString(R.string.launcher_demo_password)))
                    .commit();
        }
    }
}
