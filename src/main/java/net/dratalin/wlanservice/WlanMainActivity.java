/*
 * Hosts the standalone WLAN screen. onCreate sets the action-bar title, adds three tabs and backs
 * them with a ViewPager fed by FragmentsAdapter, with listeners in both directions so swiping a
 * page selects its tab and tapping a tab moves the pager. It then opens the help window. The
 * options menu can reopen help, or ask the SmartConnect library to extract its logs.
 */
package net.dratalin.wlanservice;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.fendatro.smartconnect.SolleVel;
import com.fendatro.smartconnect.SMCException;

import net.dratalin.gigabridgehelperlibrary.GHLHelpWindowActivity;

public class WlanMainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wlan_main_activity);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Uses the title set through WLANService.setServiceTitle, and falls back to the
            // app_name string resource when none was set.
            String title = WLANService.getServiceTitle() != null ? WLANService.getServiceTitle() :
                    (String) getResources().getText(R.string.app_name);
            getSupportActionBar().setTitle(title);
        }

        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_account_informations));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_find_hotspot));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_book_hotspot));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        final ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        // Receives the tab count after all three tabs are added above, so it is three here; adding
        // a tab must happen before this line for the count to include it.
        final FragmentsAdapter adapter = new FragmentsAdapter(getSupportFragmentManager(),
                tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Pager-to-tab direction: a swiped page updates the selected tab indicator.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Tab-to-pager direction: only selection moves the pager, so unselect and reselect do
        // nothing.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        // Runs on every onCreate, including when the activity is recreated, and passes true, where
        // the menu's help action passes false.
        GHLHelpWindowActivity.createHelpWindow(getString(R.string.help_window_text),
                R.drawable.wlan_help_activity_background, this, "wlan", true);
    }


    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation just closes this activity instead of going to a declared parent, returning
        // to whatever screen started it.
        finish();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.wlanmain, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.wlan_show_help) {
            GHLHelpWindowActivity.createHelpWindow(getString(R.string.help_window_text), R.drawable
                    .wlan_help_activity_background, this, "wlan", false);
            return true;
        }

        // Any SMCException is only printed, so the user sees no result here, and because this
        // branch does not return true the click still goes on to the superclass.
        if (id == R.id.extract_log) {
            try {
                SolleVel.extractLogs();
            } catch (SMCException e) {
                e.printStackTrace();
            }

        }


        return super.onOptionsItemSelected(item);
    }


}
