package net.dratalin.gigabridgehelperlibrary;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Webviewclient for calling extended functions of the default webviewclient
 *
 */
public class GHLWebViewClient extends WebViewClient {


    /**
     * Starts true, onPageStarted sets it again and onPageFinished clears it. The delayed check in
     * onPageStarted reports failure only while it is still true and no newer load has started.
     */
    private volatile boolean timeout = true;
    private volatile int loadId = 0;
    /**
     * Never reset. Each load from GHLWebViewActivity installs a new client, which starts out false
     * again.
     */
    private Boolean ERRORFLAG = false;
    private IWebViewLoadingResultListener loadingListener;


    public GHLWebViewClient() {
    }

    public GHLWebViewClient(IWebViewLoadingResultListener listener) {
        loadingListener = listener;
    }

    //this method gets called when page starts loading
    @Override
    public void onPageStarted(final WebView view, String url, Bitmap favicon) {
        timeout = true;
        final int startedLoadId = ++loadId;
        // Waits 15 s on a background thread, so the listener may be called off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(15000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (timeout && startedLoadId == loadId && loadingListener != null) {
                    //we didn't recive the onPageFinished event after 15 seconds so we know the page timed out or has a problem
                    loadingListener.onLoadingPageFailure();
                }
            }
        }).start();

        //Here you can call a method to show an animated loading sign - e.g. loading wheel or similar
    }


    //this method gets called when page finished loading and you check if there was an error
    @Override
    public void onPageFinished(WebView view, String url) {
        Log.v("FINISHED", "PAGE LOADED");
        timeout = false; //page finished in less than 15 seconds so no timeout

        if (!ERRORFLAG && loadingListener != null) {
            /* Data loaded */
            loadingListener.onLoadingPageSuccess();
        }
    }


    //get called if an error occurs while loading
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (request != null && !request.isForMainFrame()) {
            return;
        }

        Log.v("ERROR", "NO INTERNET");
        //prevents a success callback after an error
        ERRORFLAG = true;
        if (loadingListener != null) {
            loadingListener.onLoadingPageFailure();
        }

    }
}
