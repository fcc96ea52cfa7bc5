package net.dratalin.gigabridgehelperlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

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
}
