package net.dratalin.concur;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadow.api.Shadow;

import net.dratalin.launcher.Launcher;

@RunWith(RobolectricTestRunner.class)
public class ConcurSignInActivityTest {
    private static final String OAUTH = "https://us.api.concursolutions.com/oauth2/v0/authorize?client_id=YOUR_CONCUR_CLIENT_ID&redirect_uri=https://wallet-portal.example/concur/login.php&response_type=code";
    private static final String DEMO = "?cli=4915100000000&pin=1234";

    private static String urlAfterPressing(int button) {
        ConcurSignInActivity activity = Launcher.press(R.id.launcher_concur, ConcurSignInActivity.class);
        activity.findViewById(button).performClick();
        ShadowWebView web = Shadow.extract(activity.findViewById(R.id.concur_webview));
        return web.getLastLoadedUrl();
    }

    @Test
    public void eachButtonLoadsItsPageWithTheCliAndPinFromTheExtras() {
        assertEquals(OAUTH, urlAfterPressing(R.id.concur_uname_passwd));
        assertEquals(OAUTH, urlAfterPressing(R.id.concur_OTL));
        assertEquals("https://wallet-portal.example/concur/loginotp.php" + DEMO, urlAfterPressing(R.id.concur_OTP));
        assertEquals("https://wallet-portal.example/concur/revoke.php" + DEMO, urlAfterPressing(R.id.concur_revoke));
    }

    @Test
    public void informationButtonShowsItsToast() {
        ConcurSignInActivity activity = Launcher.press(R.id.launcher_concur, ConcurSignInActivity.class);
        activity.findViewById(R.id.concur_more_information).performClick();
        assertEquals(activity.getString(R.string.concur_toast), ShadowToast.getTextOfLatestToast());
    }
}
