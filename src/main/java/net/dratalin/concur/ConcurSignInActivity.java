package net.dratalin.concur;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

public class ConcurSignInActivity extends AppCompatActivity implements View.OnClickListener {

    private String PIN;
    private String CLI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.concur_sign_in_activity_new);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setIcon(R.mipmap.ic_launcher);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Intent intent = getIntent();
        Bundle bundleExtra = intent.getExtras();
        if (bundleExtra != null) {
            String cli = bundleExtra.getString("userString");
            CLI = cli;
            String pin = bundleExtra.getString("passString");
            PIN = pin;
        }

        initButtons();
    }

    private void initButtons() {
        Button information = (Button) findViewById(R.id.concur_more_information);
        information.setOnClickListener(this);

        Button unamePasswd = (Button) findViewById(R.id.concur_uname_passwd);
        unamePasswd.setOnClickListener(this);

        Button OTL = (Button) findViewById(R.id.concur_OTL);
        OTL.setOnClickListener(this);

        Button OTP = (Button) findViewById(R.id.concur_OTP);
        OTP.setOnClickListener(this);

        Button revoke = (Button) findViewById(R.id.concur_revoke);
        revoke.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.concur_more_information) {
            Toast.makeText(ConcurSignInActivity.this, getString(R.string.concur_toast), Toast.LENGTH_LONG).show();
        }
        if (id == R.id.concur_uname_passwd) {
            setContentView(R.layout.concur_webview);
            registerWithConcurUnamePassOTL();
        }
        if (id == R.id.concur_OTL) {
            setContentView(R.layout.concur_webview);
            registerWithConcurUnamePassOTL();
        }
        if (id == R.id.concur_OTP) {
            setContentView(R.layout.concur_webview);
            registerWithConcurOTP();
        }
        if (id == R.id.concur_revoke) {
            setContentView(R.layout.concur_webview);
            revokeFromConcur();
        }
    }

    private void registerWithConcurUnamePassOTL() {
        String URL = "https://us.api.concursolutions.com/oauth2/v0/authorize?client_id=YOUR_CONCUR_CLIENT_ID&redirect_uri=https://wallet-portal.example/concur/login.php&response_type=code";
        initWebView(URL);
    }

    private void registerWithConcurOTP() {
        String URL = "https://wallet-portal.example/concur/loginotp.php?cli=" + CLI + "&pin=" + PIN;
        initWebView(URL);
    }

    private void revokeFromConcur() {
        String URL = "https://wallet-portal.example/concur/revoke.php?cli=" + CLI + "&pin=" + PIN;
        initWebView(URL);
    }

    private void initWebView(String URL) {
        WebView webView = (WebView) findViewById(R.id.concur_webview);
        webView.loadUrl(URL);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
