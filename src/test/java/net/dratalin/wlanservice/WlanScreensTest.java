package net.dratalin.wlanservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import net.dratalin.ewallet.EWalletMainActivity;
import net.dratalin.gigabridgehelperlibrary.GHLHelpWindowActivity;
import net.dratalin.gigabridgehelperlibrary.GHLWebViewActivity;
import net.dratalin.launcher.Launcher;
import net.dratalin.launcher.WlanFragmentActivity;
import net.dratalin.stubs.AppServers;
import net.dratalin.telephoneregistrationservice.RegistrationMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The WLAN module's screens as the launcher, its host, configures and opens them. */
@RunWith(RobolectricTestRunner.class)
public class WlanScreensTest {

    @After
    public void stopServers() {
        AppServers.stop();
    }

    private static List<String> opened(android.app.Activity activity) {
        List<String> names = new ArrayList<>();
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            names.add(next.getComponent().getClassName());
        }
        return names;
    }

    private static WlanFragmentActivity embeddedWlan() {
        WlanFragmentActivity page = Launcher.press(net.dratalin.launcher.R.id.launcher_wlan_embedded, WlanFragmentActivity.class);
        ShadowLooper.idleMainLooper();
        return page;
    }

    private static void press(android.app.Activity activity, int complexButton) {
        activity.findViewById(complexButton).findViewById(R.id.complex_button_clickable_area_new).performClick();
    }

    @Test
    public void wlanScreenHasThreeTabsAndOpensTheHelpWindow() {
        WlanMainActivity wlan = Launcher.press(net.dratalin.launcher.R.id.launcher_wlan, WlanMainActivity.class);
        TabLayout tabs = wlan.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals(wlan.getString(R.string.tab_book_hotspot), tabs.getTabAt(2).getText());
        assertEquals(wlan.getString(R.string.app_name), wlan.getSupportActionBar().getTitle());
        assertTrue(opened(wlan).contains(GHLHelpWindowActivity.class.getName()));
    }

    @Test
    public void accountTabShowsTheEWalletBalanceAndTopsUp() throws Exception {
        AppServers.start();
        WlanMainActivity wlan = Launcher.press(net.dratalin.launcher.R.id.launcher_wlan, WlanMainActivity.class);
        View account = wlan.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals("23.50 \u20ac", ((TextView) account.findViewById(R.id.textView_balance_label)).getText().toString());
        assertEquals(View.GONE, account.findViewById(R.id.balance_progressBar).getVisibility());
        assertEquals(wlan.getString(R.string.subscription_status_inactive),
                ((TextView) account.findViewById(R.id.textView_subscription_status)).getText().toString());
        opened(wlan);
        account.findViewById(R.id.button_action_top_up).performClick();
        assertEquals(EWalletMainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bookTabPostsTheLoginToThePortal() {
        WlanMainActivity wlan = Launcher.press(net.dratalin.launcher.R.id.launcher_wlan, WlanMainActivity.class);
        opened(wlan);
        ((TabLayout) wlan.findViewById(R.id.tab_layout)).getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        Intent page = shadowOf(wlan).getNextStartedActivity();
        assertEquals(GHLWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://www.portal.example/users/index.php?LANG=en", page.getStringExtra("URL"));
        assertEquals("username=4915100000000&password=1234&Action=login&SecondAction=bookHotspot&MENU=no&BRANDING=demo&OS=Android",
                page.getStringExtra("POSTSTRING"));
    }

    @Test
    public void embeddedStartPageBooksAVoucherAndFindsHotspots() {
        WlanFragmentActivity page = embeddedWlan();
        press(page, R.id.buttonHotspotFinder_new);
        press(page, R.id.buttonBookSubscription_new);
        List<String> screens = opened(page);
        assertTrue(screens.contains(HotspotFinderActivity.class.getName()));
        assertTrue(screens.contains(BookSubscriptionActivity.class.getName()));

        BookSubscriptionActivity book = Robolectric.buildActivity(BookSubscriptionActivity.class).setup().get();
        book.findViewById(R.id.voucher).performClick();
        Intent voucher = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("Voucher", voucher.getStringExtra("TITLE"));
        assertTrue(voucher.getStringExtra("POSTSTRING").endsWith("&BRANDING=demo&OS=Android&mode=1"));
    }

    @Test
    public void subscriptionStaysInactiveWhileTheSdkHasNoKey() throws Exception {
        AppServers.start();
        WlanFragmentActivity page = embeddedWlan();
        assertEquals(page.getString(R.string.subscription_status_inactive),
                ((TextView) page.findViewById(R.id.textView_subscription_status)).getText().toString());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("", WLANService.getSubscriptionEndDate(page));
    }

    @Test
    public void bookingWithoutAccountStartsTheRegistration() {
        WlanFragmentActivity page = embeddedWlan();
        WLANService.setUsername(null);
        press(page, R.id.buttonBookSubscription_new);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(opened(page).contains(RegistrationMainActivity.class.getName()));
    }

    @Test
    public void backOnTheEmbeddedStartPageLeaves() {
        WlanFragmentActivity page = embeddedWlan();
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }
}
