package net.dratalin.ewallet;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

import org.apache.http.util.EncodingUtils;

public class TabMainPage extends Fragment {

    private String lang = Locale.getDefault().getLanguage();

    private String url;
    private String postData;

    private WebView mWebView;

    private static TabMainPage instance;

    public TabMainPage() {
        instance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.tab_main_page, container, false);

        mWebView = (WebView) rootView.findViewById(R.id.webview);

        if (EWalletService.getLanguageToken() != null) {
            lang = EWalletService.getLanguageToken();
        }
        url = "https://www.wallet-portal.example/users/index.php?LANG=" + lang;

        if (EWalletService.isHideWebsiteMenu()) {
            postData = "username=" + Uri.encode(EWalletService.getUsername()) + "&password=" + Uri.encode(EWalletService.getPassword()) + "&Action=login&SecondAction=showPaymentLog&MENU=no";
        } else {
            postData = "username=" + Uri.encode(EWalletService.getUsername()) + "&password=" + Uri.encode(EWalletService.getPassword()) + "&Action=login&SecondAction=showPaymentLog";
        }
        mWebView.postUrl(url, EncodingUtils.getBytes(postData, "BASE64"));
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());

        return rootView;
    }

    public static TabMainPage getInstance() {
        return instance;
    }

    void reloadWebpage() {
        mWebView.clearCache(true);
        mWebView.postUrl(url, EncodingUtils.getBytes(postData, "BASE64"));
    }

}
