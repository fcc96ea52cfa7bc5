package net.dratalin.ewallet;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

import org.apache.http.util.EncodingUtils;

public class TapPayPage extends Fragment {

    private String lang = Locale.getDefault().getLanguage();

    private String url;
    private String postData;

    private WebView mWebView;

    private static TapPayPage instance;

    public TapPayPage(){
        instance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.tab_pay_page, container, false);

        mWebView = (WebView) rootView.findViewById(R.id.webview);

        if (EWalletService.getLanguageToken() != null) {
            lang = EWalletService.getLanguageToken();
        }
        url = "https://www.wallet-portal.example/users/index.php?LANG=" + lang;

        if (EWalletService.isHideWebsiteMenu()) {
            postData = "username=" + Uri.encode(EWalletService.getUsername()) + "&password=" + Uri.encode(EWalletService.getPassword()) + "&Action=login&SecondAction=showPayments&MENU=no";
        } else {
            postData = "username=" + Uri.encode(EWalletService.getUsername()) + "&password=" + Uri.encode(EWalletService.getPassword()) + "&Action=login&SecondAction=showPayments";
        }
        // The post data holds the password, so only the url is logged
        Log.e("urls", "url: " + url);
        mWebView.postUrl(url, EncodingUtils.getBytes(postData, "BASE64"));
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());

        return rootView;
    }

    public static TapPayPage getInstance() {
        return instance;
    }

    void reloadWebpage() {
        Log.e("PayPage", "onResume fired");
        mWebView.clearCache(true);
        mWebView.postUrl(url, EncodingUtils.getBytes(postData, "BASE64"));
    }
}
