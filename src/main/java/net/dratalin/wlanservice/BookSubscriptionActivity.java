/*
 * Shows a booking screen with three buttons, each opening the portal's booking page in a web-view
 * screen through WebPageGenerator. The URL uses the device language. The POST body carries the
 * encoded username and password, MENU=no and the branding, all read from WLANService. The buttons
 * differ only in an appended mode parameter (1 for voucher, 2 for offers, none for coupon) and in
 * the title passed along. Both the back key and the up arrow can close the activity.
 */
package net.dratalin.wlanservice;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import java.util.Locale;

import net.dratalin.gigabridgehelperlibrary.WebPageGenerator;

public class BookSubscriptionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_subscription_new);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Book Subscription");
        }

        String lang = Locale.getDefault().getLanguage();
        final String url = "https://www.portal.example/users/index.php?LANG=" + lang;
        // URI-encoding keeps characters such as & or = inside the credentials from splitting the
        // parameters. The values are captured once here, so later changes in WLANService reach
        // these buttons only after the activity is recreated.
        final String postData = "&SecondAction=bookHotspot&username=" + Uri.encode(WLANService.getUsername()) + "&password=" + Uri.encode(WLANService.getPassword()) + "&Action=login&MENU=no&BRANDING=" + WLANService.getBranding() + "&OS=Android";

        final Button enterVoucher = (Button) findViewById(R.id.voucher);
        enterVoucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebPageGenerator.launchActivityWithWebview(getApplicationContext(), url,
                        postData + "&mode=1", "Voucher");
            }
        });

        final Button enterCoupon = (Button) findViewById(R.id.coupon);
        enterCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebPageGenerator.launchActivityWithWebview(getApplicationContext(), url,
                        postData, "Coupon");
            }
        });

        final Button browse = (Button) findViewById(R.id.browse_offers);
        browse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebPageGenerator.launchActivityWithWebview(getApplicationContext(), url,
                        postData + "&mode=2",
                        getString(R.string.subscription_offers));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // With exactly one entry on the support-library back stack, the activity finishes. The
        // next branch checks the framework FragmentManager, which keeps its own back stack, and
        // pops only when that stack holds more than one entry.
        int fragments = getSupportFragmentManager().getBackStackEntryCount();

        if (fragments == 1) {
            finish();
        } else if (getFragmentManager().getBackStackEntryCount() > 1) {
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

}
