/*
 * Loads web pages into WebViews, either by plain URL or by POSTing form data, and turns on
 * JavaScript for each. The Activity and Fragment variants look the WebView up by id and install a
 * stock client. The Webview variants take the view directly and install GHLWebViewClient, which
 * reports success or failure to an optional listener. launchActivityWithWebview puts the URL, post
 * data and title into an intent for GHLWebViewActivity. That activity reads those keys, calls back
 * into the Webview variants, and uses POST only when the post data is non-empty.
 */
package net.dratalin.gigabridgehelperlibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

import org.apache.http.util.EncodingUtils;

public class WebPageGenerator {
    private static Activity activity;
    private static View view;
    private static String webViewID;
    private static WebView mWebView;

    /**
     * The id must name a WebView in the activity's current layout, because the lookup result is
     * used without a check.
     */
    public static void showSimpleWebpageInActivity(Activity activity, int webViewID, String URL) {
        WebView mWebView = (WebView) activity.findViewById(webViewID);
        mWebView.loadUrl(URL);   //link to open in apps browser
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
    }

    /**
     * Works like the activity variant, but searches below the given view, such as a fragment's
     * root.
     */
    public static void showSimpleWebpageInFragment(View view, int webViewID, String URL) {
        WebView mWebView = (WebView) view.findViewById(webViewID);
        mWebView.loadUrl(URL);   //open link
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
    }

    public static void showPostDataWebpageInActivity(Activity activity, int webViewID, String URL, String username, String Password, String Action, String SecondAction, boolean doNOTshowMenu) {
        WebView mWebView = (WebView) activity.findViewById(webViewID);
        String lang = Locale.getDefault().getLanguage();
        String finalURL = URL + lang;

        String postData = "";
        // The user name and password are URL-encoded, so characters such as '&' or '=' in them do
        // not split the fields apart.
        if (doNOTshowMenu) {
            // For example, user "a&b" and password "x=y" give
            // "username=a%26b&password=x%3Dy&Action=...". With doNOTshowMenu set, "&MENU=no" is
            // added at the end. Action and SecondAction are appended as given.
            postData = "username=" + Uri.encode(username) + "&password=" + Uri.encode(Password) + "&Action=" + Action + "&SecondAction=" + SecondAction + "&MENU=no";
        } else {
            postData = "username=" + Uri.encode(username) + "&password=" + Uri.encode(Password) + "&Action=" + Action + "&SecondAction=" + SecondAction;
        }


        mWebView.postUrl(finalURL, EncodingUtils.getBytes(postData, "BASE64"));
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
    }

    /**
     * Fragment counterpart of the activity POST variant, building the same language-suffixed URL
     * and form body.
     */
    public static void showPostDataWebpageInFragment(View view, int webViewID, String URL, String username, String Password, String Action, String SecondAction, boolean doNOTshowMenu) {
        WebView mWebView = (WebView) view.findViewById(webViewID);

        String lang = Locale.getDefault().getLanguage();
        String finalURL = URL + lang;

        String postData = "";
        if (doNOTshowMenu) {
            postData = "username=" + Uri.encode(username) + "&password=" + Uri.encode(Password) + "&Action=" + Action + "&SecondAction=" + SecondAction + "&MENU=no";
        } else {
            postData = "username=" + Uri.encode(username) + "&password=" + Uri.encode(Password) + "&Action=" + Action + "&SecondAction=" + SecondAction;
        }
        mWebView.postUrl(finalURL, EncodingUtils.getBytes(postData, "BASE64"));
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
    }


    /**
     * Installs a client without a listener, so load success and failure are not reported to
     * anyone.
     */
    public static void showPostDataWebpageInWebview(WebView webView, String URL, String postData) {

        webView.postUrl(URL, EncodingUtils.getBytes(postData, "BASE64"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new GHLWebViewClient());
    }

    /**
     * The caller's post data is sent exactly as given. The listener receives GHLWebViewClient's
     * success and failure callbacks.
     */
    public static void showPostDataWebpageInWebview(WebView webView, String URL, String postData, IWebViewLoadingResultListener webViewLoadingListener) {

        webView.postUrl(URL, EncodingUtils.getBytes(postData, "BASE64"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new GHLWebViewClient(webViewLoadingListener));
    }


    /**
     * Besides JavaScript, this variant enables DOM storage, lets scripts open windows
     * automatically, turns off zoom and multiple windows, and answers location requests with a
     * dialog.
     */
    public static void showWebpageInWebview(WebView webView, String URL, IWebViewLoadingResultListener webViewLoadingListener) {
        webView.loadUrl(URL);
        WebSettings webViewSettings = webView.getSettings();
        webViewSettings.setJavaScriptEnabled(true);
        webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webViewSettings.setSupportMultipleWindows(false);
        webViewSettings.setSupportZoom(false);
        webViewSettings.setDomStorageEnabled(true);
        webView.setWebViewClient(new GHLWebViewClient(webViewLoadingListener));

        // Captured once so the permission dialog is built on the WebView's own context, which has
        // to be able to host a dialog, such as an activity.
        final Context dialogContext = webView.getContext();
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                new AlertDialog.Builder(dialogContext)
                        .setMessage(origin + " wants to use your device location.")
                        .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The final false means the choice is not retained, so the page
                                // asks again on its next location request.
                                callback.invoke(origin, true, false);
                            }
                        })
                        .setNegativeButton("Deny", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Backing out of the dialog counts as a denial, so the callback is
                                // still answered.
                                callback.invoke(origin, false, false);
                            }
                        })
                        .show();
            }
        });
    }




    public static void launchActivityWithWebview(Context mContext, String URL, String postData, String title) {

        //create new intent to start GHLWebViewActivity
        Intent intent = new Intent(mContext, GHLWebViewActivity.class);

        // pass strings to the new activity
        intent.putExtra("URL", URL);
        // These keys match the ones GHLWebViewActivity reads. A null or empty post string makes
        // that activity load the URL with GET.
        intent.putExtra("POSTSTRING", postData);
        intent.putExtra("TITLE", title);

        // Lets the activity start from a context that is not an activity, such as an application
        // or a service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);

    }
}
