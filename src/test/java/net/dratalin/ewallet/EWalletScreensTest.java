package net.dratalin.ewallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;

import java.util.List;

import net.dratalin.gigabridgehelperlibrary.PostRecordingWebView;
import net.dratalin.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostRecordingWebView.class)
public class EWalletScreensTest {
    private static final String PORTAL = "https://www.wallet-portal.example/users/index.php?LANG=en";
    private static final String LOGIN = "username=4915100000000&password=1234&Action=login&SecondAction=";

    private static PostRecordingWebView web(android.view.View view) {
        return Shadow.extract(view.findViewById(R.id.webview));
    }

    @Test
    public void eWalletScreenHasTwoTabsEachPostingItsLoginForm() {
        EWalletMainActivity activity = Launcher.press(R.id.launcher_ewallet, EWalletMainActivity.class);
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals(activity.getString(R.string.tab_payment_history), tabs.getTabAt(0).getText());
        assertEquals(activity.getString(R.string.tab_top_up), tabs.getTabAt(1).getText());

        List<Fragment> pages = activity.getSupportFragmentManager().getFragments();
        assertEquals(2, pages.size());
        PostRecordingWebView history = web(((TabMainPage) pages.get(0)).getView());
        PostRecordingWebView topUp = web(((TapPayPage) pages.get(1)).getView());
        assertEquals(PORTAL, history.postedUrl);
        assertEquals(LOGIN + "showPaymentLog", history.postedData);
        assertEquals(PORTAL, topUp.postedUrl);
        assertEquals(LOGIN + "showPayments", topUp.postedData);
    }

    @Test
    public void paymentLogScreenPostsTheFormToThePortal() {
        EWalletPaymentsActivity activity = Launcher.press(R.id.launcher_payment_log, EWalletPaymentsActivity.class);
        PostRecordingWebView page = Shadow.extract(activity.findViewById(R.id.activity_ewallet_payments));
        assertEquals(PORTAL, page.postedUrl);
        assertEquals(LOGIN + "showPaymentLog&BRANDING=demo&MENU=no", page.postedData);
    }

    @Test
    public void paymentLogScreenEncodesAnAmpersandInThePassword() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EWalletService.startPaymentLogActivity(host, "4915100000000", "pa&ss");
        EWalletPaymentsActivity activity = Robolectric.buildActivity(EWalletPaymentsActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        PostRecordingWebView page = Shadow.extract(activity.findViewById(R.id.activity_ewallet_payments));
        assertTrue(page.postedData, page.postedData.startsWith("username=4915100000000&password=pa%26ss&Action=login&SecondAction=showPaymentLog"));
    }
}
