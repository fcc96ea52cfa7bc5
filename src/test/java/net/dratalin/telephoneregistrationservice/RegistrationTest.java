package net.dratalin.telephoneregistrationservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import net.dratalin.stubs.AppServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    private final List<UserData> activated = new ArrayList<>();
    private final List<String> failed = new ArrayList<>();
    private Activity host;
    private ActivityController<RegistrationMainActivity> page;

    @Before
    public void setUp() throws Exception {
        AppServers.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        AppServers.stop();
    }

    private RegistrationMainActivity startRegistration() {
        RegistrationService.startRegistration(host, "push-token", new AccountActivationListener() {
            @Override
            public void onAccountActivated(UserData newAccount) {
                activated.add(newAccount);
            }

            @Override
            public void onAccountActivationFailed(String errorCode) {
                failed.add(errorCode);
            }
        }, "demo");
        page = Robolectric.buildActivity(RegistrationMainActivity.class, shadowOf(host).getNextStartedActivity());
        return page.setup().get();
    }

    private void enter(Activity activity, String number, String email) {
        ((EditText) activity.findViewById(R.id.registrierung_textfeld_telefonnummer)).setText(number);
        ((EditText) activity.findViewById(R.id.registrierung_textfeld_email)).setText(email);
        activity.findViewById(R.id.registrierung_button_nummer_bestaetigen).performClick();
    }

    private String latestDialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private void requestToken(RegistrationMainActivity activity) {
        enter(activity, "2015550123", "user@example.org");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tokenFromTheSmsActivatesTheAccount() {
        RegistrationMainActivity activity = startRegistration();
        requestToken(activity);

        AppServers.deliverSms(activity);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, activated.size());
        assertEquals("12015550123", activated.get(0).getCli());
        assertEquals(4, activated.get(0).getPin().length());
        assertNotEquals("", activated.get(0).getPassword());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRecreatedPageActivatesTheAccountAlone() {
        startRegistration();
        RegistrationMainActivity activity = page.recreate().get();
        requestToken(activity);

        AppServers.deliverSms(activity);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, activated.size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongTokenFailsWithItsDialog() {
        RegistrationMainActivity activity = startRegistration();
        requestToken(activity);

        ((EditText) activity.findViewById(R.id.registrierung_textfeld_zugangscode)).setText("12 34");
        activity.findViewById(R.id.registrierung_button_token_bestaetigen).performClick();

        assertEquals(List.of("12 34"), failed);
        assertEquals(0, activated.size());
        assertEquals(activity.getString(R.string.registration_token_message), latestDialogMessage());
    }

    @Test
    public void invalidEmailAndNumberAreRefused() {
        RegistrationMainActivity activity = startRegistration();

        enter(activity, "2015550123", "user@example");
        assertEquals("Your Email seems not to be valid. Please check.", ShadowToast.getTextOfLatestToast());

        enter(activity, "12", "user@example.org");
        assertTrue(latestDialogMessage().endsWith(activity.getString(R.string.Seems_Invalid)));
    }

    @Test
    public void serverDownShowsTheNoInternetPage() {
        AppServers.stop();
        RegistrationMainActivity activity = startRegistration();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.registration_fragment_countainer) instanceof FragmentRegistrationNoInternet);
    }

    @Test(timeout = 30000)
    public void serverThatNeverAnswersShowsTheNoInternetPage() throws Exception {
        AppServers.stop();
        try (ServerSocket silent = new ServerSocket(443, 50, InetAddress.getByName("registration-api.example"))) {
            long start = System.currentTimeMillis();
            RegistrationMainActivity activity = startRegistration();

            // the check gives up on the silent server (the test's timeout ends a wait that would not end)
            assertTrue(System.currentTimeMillis() - start < 20000);
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.registration_fragment_countainer) instanceof FragmentRegistrationNoInternet);
        }
    }

    @Test
    @Config(qualifiers = "en")
    public void localeWithoutCountryPicksTheUnitedStatesCode() {
        RegistrationMainActivity activity = startRegistration();

        assertEquals("+1", ((TextView) activity.findViewById(R.id.registrierung_textfeld_country_token)).getText().toString());
    }
}
