package net.dratalin.gigabridgehelperlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostRecordingWebView.class)
public class GHLWebViewActivityTest {
    private static final String URL = "https://www.portal.example/users/index.php?LANG=en";

    private GHLWebViewActivity open(String postData) {
        WebPageGenerator.launchActivityWithWebview(RuntimeEnvironment.getApplication(), URL, postData, "Voucher");
        return Robolectric.buildActivity(GHLWebViewActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    }

    @Test
    public void emptyPostDataLoadsWithGetAndAFailedLoadShowsTheErrorViews() {
        GHLWebViewActivity activity = open("");
        PostRecordingWebView web = Shadow.extract(activity.findViewById(R.id.ghl_help_activity_web_view));
        assertEquals(URL, web.getLastLoadedUrl());
        assertNull(web.postedUrl);

        web.getWebViewClient().onReceivedError(activity.mWebView, null, null);
        assertEquals(View.GONE, activity.mWebView.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.webSiteNotReacheableHeadline).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.webSiteNotReacheableText).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.reloadWebContent).getVisibility());
    }

    @Test
    public void postDataIsPostedToTheUrl() {
        GHLWebViewActivity activity = open("username=u&Action=login&mode=1");
        PostRecordingWebView web = Shadow.extract(activity.findViewById(R.id.ghl_help_activity_web_view));
        assertEquals(URL, web.postedUrl);
        assertEquals("username=u&Action=login&mode=1", web.postedData);
        assertNull(web.getLastLoadedUrl());
    }

    @Test
    public void aFailedImageKeepsTheLoadedPageShown() {
        GHLWebViewActivity activity = open("");
        PostRecordingWebView web = Shadow.extract(activity.findViewById(R.id.ghl_help_activity_web_view));
        WebResourceRequest image = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://www.portal.example/logo.png"); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };

        web.getWebViewClient().onReceivedError(activity.mWebView, image, null);
        assertEquals(View.VISIBLE, activity.mWebView.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.webSiteNotReacheableHeadline).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.reloadWebContent).getVisibility());
    }

    @Test
    public void backWithHistoryGoesOnePageBackThenLeaves() {
        GHLWebViewActivity activity = open("");
        PostRecordingWebView web = Shadow.extract(activity.findViewById(R.id.ghl_help_activity_web_view));
        web.pushEntryToHistory(URL);
        web.pushEntryToHistory("https://www.portal.example/users/next.php");

        activity.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
