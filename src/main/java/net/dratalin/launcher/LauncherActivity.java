package net.dratalin.launcher;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import net.dratalin.concur.ConcurSignInActivity;
import net.dratalin.ewallet.EWalletService;
import net.dratalin.gigabridgehelperlibrary.GHLHelpWindowActivity;

/**
 * Host part for the module libraries: one button per module entry point (launcher_activity.xml
 * names each handler). The modules get the demo account from the launcher's strings.
 */
public class LauncherActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher_activity);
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
}
