package net.dratalin.ewallet;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import net.dratalin.gigabridgehelperlibrary.WebPageGenerator;

public class EWalletPaymentsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ewallet_payments);

        String action = "login";
        String SecondAction = "showPaymentLog";
        String branding = "&BRANDING=" + EWalletService.getBranding();
        String secondAction = String.format("%s%s", SecondAction, branding);
        String urlString = "https://www.wallet-portal.example/users/index.php?LANG=";
        WebPageGenerator.showPostDataWebpageInActivity(EWalletPaymentsActivity.this, R.id.activity_ewallet_payments, urlString, EWalletService.getUsername(), EWalletService.getPassword(), action, secondAction, true);

        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            String title = "Accounts Current";
            getSupportActionBar().setTitle(title);
        }
    }


    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
