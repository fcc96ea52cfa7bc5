package net.dratalin.launcher;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.talrovel.accuroam.FakeSms;

import net.dratalin.concur.ConcurSignInActivity;
import net.dratalin.ewallet.EWalletService;
import net.dratalin.gigabridgehelperlibrary.GHLHelpWindowActivity;
import net.dratalin.telephoneregistrationservice.AccountActivationListener;
import net.dratalin.telephoneregistrationservice.RegistrationService;
import net.dratalin.telephoneregistrationservice.TelephoneManager;
import net.dratalin.telephoneregistrationservice.UserData;
import net.dratalin.wlanservice.IHotspotActivationListener;
import net.dratalin.wlanservice.WLANService;
import net.dratalin.wlanservice.iPassController;

/**
 * Host part for the module libraries: one button per module entry point (launcher_activity.xml
 * names each handler). The modules get the demo account from the launcher's strings. Jobs that open
 * no screen show their outcome in launcher_result.
 */
public class LauncherActivity extends AppCompatActivity implements AccountActivationListener, IHotspotActivationListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher_activity);
        WlanHost.configure(this);
        EWalletService.setBranding(getString(R.string.launcher_branding));
        iPassController.registerAsHotspotActivationListener(this);
    }

    public void openHelp(View button) {
        GHLHelpWindowActivity.createHelpWindow(getString(R.string.launcher_help_text), R.drawable.launcher_help_background, this, "launcher", false);
    }

    public void openEWallet(View button) {
        EWalletService.startEWalletWithUi(this, getString(R.string.launcher_demo_user), getString(R.string.launcher_demo_password));
    }

    public void openPaymentLog(View button) {
        EWalletService.startPaymentLogActivity(this, getString(R.string.launcher_demo_user), getString(R.string.launcher_demo_password));
    }

    public void openConcur(View button) {
        startActivity(new Intent(this, ConcurSignInActivity.class)
                .putExtra("userString", getString(R.string.launcher_demo_user))
                .putExtra("passString", getString(R.string.launcher_demo_password)));
    }

    public void openRegistration(View button) {
        RegistrationService.startRegistration(this, getString(R.string.launcher_push_token), this, getString(R.string.launcher_branding));
    }

    @Override
    public void onAccountActivated(UserData account) {
        WLANService.setUsername(account.getCli());
        WLANService.setPassword(account.getPin());
        showResult(getString(R.string.launcher_account_activated, account.getCli(), account.getPin()));
    }

    @Override
    public void onAccountActivationFailed(String token) {
        showResult(getString(R.string.launcher_activation_failed, token));
    }

    public void normaliseNumber(View button) {
        String number = getString(R.string.launcher_demo_phone_number);
        try {
            showResult(TelephoneManager.normalizePhoneNumber(number, 49) + " / " + TelephoneManager.normalizeCLI(number, 49));
        } catch (NumberParseException e) {
            showResult(e.getMessage());
        }
    }

    public void showBalance(View button) {
        EWalletService.setUsername(getString(R.string.launcher_demo_user));
        EWalletService.setPassword(getString(R.string.launcher_demo_password));
        showResult(getString(R.string.launcher_balance_result, EWalletService.getUserBalance(this), EWalletService.getUserBalanceTimestamp(this)));
    }

    public void sendFakeSms(View button) {
        final String text = getString(R.string.launcher_fake_sms_text);
        // FakeSms posts on the calling thread, which must not be the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                FakeSms.sendFakeSms(text);
            }
        }).start();
        showResult(getString(R.string.launcher_fake_sms_sent, text));
    }

    public void openWlan(View button) {
        WLANService.startWLANServiceWithUI(this, getString(R.string.launcher_demo_user), getString(R.string.launcher_demo_password));
    }

    public void startWlanService(View button) {
        WLANService.startIPassService(this);
        showResult(getString(R.string.launcher_wlan_activated, WLANService.isIPassActivated()));
    }

    public void openWlanEmbedded(View button) {
        startActivity(new Intent(this, WlanFragmentActivity.class));
    }

    public void openWifiList(View button) {
        startActivity(new Intent(this, WlanFragmentActivity.class).putExtra(WlanFragmentActivity.WIFI_LIST, true));
    }

    @Override
    public void onActivationResult(boolean success, String msg) {
        showResult(getString(R.string.launcher_hotspot_activation, success, msg));
    }

    private void showResult(String text) {
        ((TextView) findViewById(R.id.launcher_result)).setText(text);
    }
}
