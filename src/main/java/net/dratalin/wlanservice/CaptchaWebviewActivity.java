/*
 * Displays the hotspot captcha page in a WebView and closes once the service singleton reports how
 * the captcha login ended. onCreate loads the captcha URL from that singleton and registers the
 * activity as a status listener; onPause removes the registration and onResume adds it back. Each
 * of the four outcome callbacks shows a long toast, unregisters and finishes. Page-load errors
 * only show a short toast and leave the screen open.
 */
package net.dratalin.wlanservice;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class CaptchaWebviewActivity extends AppCompatActivity implements ICaptchaStatusListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.captcha_webview);


        WebView webview = findViewById(R.id.captcha_webview);
        webview.getSettings().setJavaScriptEnabled(true);

        // Kept in a final local so the anonymous WebViewClient can use the activity as the toast's
        // context.
        final AppCompatActivity activity = this;
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The older error callback shows the error description briefly and keeps the
                // captcha page open for another try.
                Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
            }
            // On API 23 and later this overload is called; it forwards the page's own errors to
            // the older one so both paths show the same toast. A failed image or script shows none.
            @Override
            @TargetApi(23)
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                if (req.isForMainFrame())
                    onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
            }
        });
        webview.loadUrl(IpassService.getService_instance().getHotspotCaptcha());

        IpassService.getService_instance().addCaptchaStatusListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        IpassService.getService_instance().removeCaptchaStatusListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        IpassService.getService_instance().addCaptchaStatusListener(this);
    }

    @Override
    public void captchaLoginSuccess() {
        Toast.makeText(getApplicationContext(), R.string.captcha_successfully_connected, Toast.LENGTH_LONG).show();

        // Unregisters before finishing so no later status event reaches this closing screen;
        // without this, removal would wait for onPause after finish.
        IpassService.getService_instance().removeCaptchaStatusListener(this);

        finish();
    }

    @Override
    public void captchaCloseLoginFailed() {
        Toast.makeText(getApplicationContext(), R.string.captcha_login_failed, Toast.LENGTH_LONG).show();

        IpassService.getService_instance().removeCaptchaStatusListener(this);

        finish();
    }

    @Override
    public void captchaTimeout() {
        // The two strings are joined with nothing between them, so any separating space or
        // punctuation has to be part of the string resources.
        Toast.makeText(getApplicationContext(), getString(R.string.captcha_login_timeout) + getString(R.string.try_again_later), Toast.LENGTH_LONG).show();

        IpassService.getService_instance().removeCaptchaStatusListener(this);
        finish();
    }

    @Override
    public void captchaGatewayRejected() {
        Toast.makeText(getApplicationContext(), getString(R.string.captcha_login_failed_gateway) + getString(R.string.try_again_later), Toast.LENGTH_LONG).show();

        IpassService.getService_instance().removeCaptchaStatusListener(this);
        finish();
    }
}
