package net.dratalin.launcher;

import android.view.View;

import net.dratalin.ewallet.EWalletService;
import net.dratalin.wlanservice.IPaymentService;
import net.dratalin.wlanservice.IRegistrationService;
import net.dratalin.wlanservice.WLANService;

/**
 * The host's side of the WLAN module: its payment service is the e-wallet, its registration the
 * phone registration, both run from the launcher.
 */
class WlanHost implements IPaymentService, IRegistrationService {

    private final LauncherActivity launcher;

    private WlanHost(LauncherActivity launcher) {
        this.launcher = launcher;
    }

    /** Hands the WLAN module the host's key, branding and services. */
    static void configure(LauncherActivity launcher) {
        WlanHost host = new WlanHost(launcher);
        WLANService.setSdkKey(launcher.getString(R.string.launcher_sdk_key), launcher.getApplicationContext());
        WLANService.setBranding(launcher.getString(R.string.launcher_branding));
        WLANService.setPaymentService(host);
        WLANService.setRegistrationService(host);
    }

    @Override
    public void startPaymentServiceActivity() {
        launcher.openEWallet(null);
    }

    @Override
    public String getUserBalance() {
        signInToEWallet();
        return EWalletService.getUserBalance(launcher);
    }

    @Override
    public String getUserBalanceCheckTimeStamp() {
        signInToEWallet();
        return EWalletService.getUserBalanceTimestamp(launcher);
    }

    @Override
    public void startRegistrationProcess() {
        launcher.openRegistration((View) null);
    }

    private void signInToEWallet() {
        EWalletService.setUsername(launcher.getString(R.string.launcher_demo_user));
        EWalletService.setPassword(launcher.getString(R.string.launcher_demo_password));
    }
}
