/*
 * Hosts the tab for booking a hotspot subscription on the web portal. When its view is created, it
 * asks WebPageGenerator to open a separate web-view screen with a POST carrying Action=login and
 * SecondAction=bookHotspot. That POST is built from the username, password and branding held
 * statically in WLANService. It then gives its own WebView JavaScript and an in-app WebViewClient.
 * A host can call canGoBack to check that WebView's history, while goBack reopens the booking
 * screen instead of stepping back.
 */
package net.dratalin.wlanservice;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

import net.dratalin.gigabridgehelperlibrary.WebPageGenerator;

import org.apache.http.util.EncodingUtils;

public class BookHotspotSubscriptionFragment extends Fragment {

    /**
     * Starts as the device locale's language code; loadWebView replaces it with the service's
     * language token whenever that token is non-null.
     */
    private String lang = Locale.getDefault().getLanguage();
    private WebView mWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_pay_page, container, false);

        // mWebView has to be assigned before openBookSubscription runs, because that method calls
        // clearHistory on it.
        mWebView = view.findViewById(R.id.webview);

        // load page URL
        openBookSubscription();

        // Enable Javascript
        mWebView.getSettings().setJavaScriptEnabled(true);

        // Force links and redirects to open in the WebView instead of in a browser
        mWebView.setWebViewClient(new WebViewClient());

        return view;
    }

    private void loadWebView() {
        // load page URL
        if (WLANService.getLanguageToken() != null) {
            lang = WLANService.getLanguageToken();
        }
        String urls = "https://www.portal.example/users/index.php?LANG=" + lang;
        String Xpost;
        // With the website menu hidden, the POST body also carries MENU=no; apart from that the
        // two bodies are identical.
        if (WLANService.isHideWebsiteMenu()) {
            Xpost = "&SecondAction=bookHotspot&username=" + Uri.encode(WLANService.getUsername()) + "&password=" + Uri.encode(WLANService.getPassword()) + "&Action=login&MENU=no&BRANDING=" + WLANService.getBranding() + "&OS=Android";
        } else {
            Xpost = "&SecondAction=bookHotspot&username=" + Uri.encode(WLANService.getUsername()) + "&password=" + Uri.encode(WLANService.getPassword()) + "&Action=login&BRANDING=" + WLANService.getBranding() + "&OS=Android";
        }
        Log.v("urls", "url: " + urls);
        mWebView.postUrl(urls, EncodingUtils.getBytes(Xpost, "BASE64"));

        mWebView.clearHistory();
    }

    private void openBookSubscription() {
        // load page URL
        String lang = "en";
        // This path always asks for the English page, because the local lang declared just above
        // hides both the field and the service language token.
        String urls = "https://www.portal.example/users/index.php?LANG=" + lang;
        String Xpost;
        Xpost = "username=" + Uri.encode(WLANService.getUsername()) + "&password=" + Uri.encode(WLANService.getPassword()) + "&Action=login&SecondAction=bookHotspot&MENU=no&BRANDING=" + WLANService.getBranding() + "&OS=Android";
        WebPageGenerator.launchActivityWithWebview(getContext(), urls, Xpost, "Book Subscription");

        mWebView.clearHistory();
    }

    public boolean canGoBack() {
        return mWebView.canGoBack();
    }

    /**
     * Does not pop the WebView history; it launches the booking screen again.
     */
    public void goBack() {
        openBookSubscription();
    }
}
