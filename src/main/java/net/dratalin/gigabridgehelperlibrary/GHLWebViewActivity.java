package net.dratalin.gigabridgehelperlibrary;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Page host started by WebPageGenerator.launchActivityWithWebview. It reads the URL, POSTSTRING
 * and TITLE extras and switches between web view, spinner and error views from the loading
 * callbacks.
 */
public class GHLWebViewActivity extends AppCompatActivity implements IWebViewLoadingResultListener, View.OnClickListener{

    //urls to be opened
    String url = "";
    /**
     * null or "" selects a GET load of url; anything else is posted to it.
     */
    String postData = "";
    private ProgressBar loadingSpinner;
    private TextView webSiteNotReacheableText;
    private TextView webSiteNotReacheableHeadline;
    private Button buttonReloadWebContent;

    WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ghlweb_view);
        String title = "";

        // Turn on webView and spinning loading wheel, hide the error views
        mWebView = (WebView) findViewById(R.id.ghl_help_activity_web_view);
        mWebView.setVisibility(View.VISIBLE);
        webSiteNotReacheableText = (TextView) findViewById(R.id.webSiteNotReacheableText);
        webSiteNotReacheableText.setVisibility(View.GONE);
        webSiteNotReacheableHeadline = (TextView) findViewById(R.id.webSiteNotReacheableHeadline);
        webSiteNotReacheableHeadline.setVisibility(View.GONE);
        loadingSpinner = (ProgressBar) findViewById(R.id.progressBar);
        loadingSpinner.setVisibility(View.VISIBLE);
        buttonReloadWebContent = (Button) findViewById(R.id.reloadWebContent);
        buttonReloadWebContent.setVisibility(View.GONE);
        buttonReloadWebContent.setOnClickListener(this);

        Intent myIntent = getIntent();

        if(myIntent!=null)
        {
            // getStringExtra returns null for an absent extra, replacing the "" defaults.
            url=myIntent.getStringExtra("URL");
            postData=myIntent.getStringExtra("POSTSTRING");
            title=myIntent.getStringExtra("TITLE");
        }

        //show the up button and the title in the actionbar
       if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(title);
        }

        //load the web content
        loadWebView();
    }

    /**
     * Starts over from the original url each time and installs a fresh client. It serves the first
     * load and the reload button.
     */
    private void loadWebView() {

        if(mWebView != null) {
            if (postData == null || postData.equals("")) {
                WebPageGenerator.showWebpageInWebview(mWebView, url, this);
            }
            else {
                WebPageGenerator.showPostDataWebpageInWebview(mWebView, url, postData, this);
                mWebView.clearHistory();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While history exists, back goes one page back. It only leaves the activity when there
        // is no history.
        if (mWebView.canGoBack()) {
            mWebView.goBack();

        } else {
            super.onBackPressed();
        }
    }
    /*
        back button
    */
    @Override
    public boolean onSupportNavigateUp(){
        finish();
        return true;
    }

    @Override
    public void onLoadingPageSuccess() {
        // These callbacks may come from the client's timer thread, so view changes are posted to
        // the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingSpinner.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);

                webSiteNotReacheableText.setVisibility(View.GONE);
                webSiteNotReacheableHeadline.setVisibility(View.GONE);
                buttonReloadWebContent.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onLoadingPageFailure() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Turn off webView and spinning loading wheel, show the error views
                loadingSpinner.setVisibility(View.GONE);
                mWebView.setVisibility(View.GONE);
                webSiteNotReacheableText.setVisibility(View.VISIBLE);
                webSiteNotReacheableHeadline.setVisibility(View.VISIBLE);
                buttonReloadWebContent.setVisibility(View.VISIBLE);
            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.reloadWebContent) {
            //reload data from web page
            loadWebView();
            // Turn off webView and on spinning loading wheel
            loadingSpinner.setVisibility(View.VISIBLE);
            // The web view stays hidden until onLoadingPageSuccess shows it again.
            mWebView.setVisibility(View.GONE);
            webSiteNotReacheableText.setVisibility(View.GONE);
            webSiteNotReacheableHeadline.setVisibility(View.GONE);
            buttonReloadWebContent.setVisibility(View.GONE);
        }
    }
}
