package net.dratalin.ewallet;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import net.dratalin.gigabridgehelperlibrary.GHLHelpWindowActivity;

public class EWalletMainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ewallet_main_activity);

        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            String title;
            if (EWalletService.getServiceTitle() != null) {
                title = EWalletService.getServiceTitle();
            } else {
                title = (String) getResources().getText(R.string.app_name);
            }
            getSupportActionBar().setTitle(title);
        }

        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_payment_history));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_top_up));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        final ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        final FragmentsAdapter adapter = new FragmentsAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Log.e("Main", "tabSelected");
                viewPager.setCurrentItem(tab.getPosition());
                if (tab.getPosition() == 0) {
                    TabMainPage.getInstance().reloadWebpage();
                }
                if (tab.getPosition() == 1) {
                    TapPayPage.getInstance().reloadWebpage();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        String message = "This is our financial service. You can top up your balance that you can use for our other services or check uppon your account";
        GHLHelpWindowActivity.createHelpWindow(message, R.drawable.ewallet_help_activity_background, this, "ewallet", true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.ewalletmain, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.ewallet_show_help) {
            String message = "This is our financial service. You can top up your balance that you can use for our other services or check uppon your account";
            GHLHelpWindowActivity.createHelpWindow(message, R.drawable.ewallet_help_activity_background, this, "ewallet", false);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
