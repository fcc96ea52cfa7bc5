package net.dratalin.wlanservice;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Screen of the "find hotspot" button of the start page: shows the hotspot map fragment.
 */
public class HotspotFinderActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.hotspot_finder_title);
        }

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new HotspotFinderFragment()).commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
