/*
 * Hosts the registration pages in one container and reacts to the events Registration sends to its
 * listeners. onCreate registers the activity for both event kinds, runs a blocking reachability
 * check, and shows either the phone number page or the no-internet page. A send notification swaps
 * in the token page. A successful activation starts the configured follow-up activity and
 * finishes, and a failed one shows a dialog that reloads the token page. onDestroy unregisters the
 * listeners and clears the static instance.
 */
package net.dratalin.telephoneregistrationservice;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

/**
 * This activity hosts all Fragments
 *
 */
public class RegistrationMainActivity extends AppCompatActivity implements RegistrationListener, AccountActivationListener {


    /**
     * Static reference returned by getInstance; set in onCreate and cleared in onDestroy only
     * while it still points to this instance, so a newer activity that has already replaced it
     * keeps its reference.
     */
    private static RegistrationMainActivity registrationMainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        registrationMainActivity = this;
        setContentView(R.layout.activity_registration_main);

        // Registered before the first page appears, so events triggered from the fragments reach
        // this activity.
        Registration.listenForRegistrationEvents(this);
        Registration.listenForActivationsEvents(this);

        if(getSupportActionBar() != null) {
            getSupportActionBar().setIcon(R.mipmap.ic_launcher);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        //Is the registration server reachable ?
        if(NetworkCommunication.isRegistrationServerReachable()) {

            switchToFragment(new FragmentRegistrationPhoneNumber(), getString(R.string.registration_page_enterphonenumber));

            // The explanation dialog appears only when READ_SMS is not yet granted; it cannot be
            // cancelled, so dismissing it requires its positive button, which leads to the
            // permission request.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
                showExplanationForSMSPermission();
            }

        } else {
            // Show the page for a missing internet connection
            switchToFragment(new FragmentRegistrationNoInternet(), getString(R.string.registration_page_enterphonenumber));
        }
    }

    /**
     * Replaces whatever page is in the container; the title is set even when the commit is
     * skipped.
     */
    public void switchToFragment(Fragment fragment, String toolbarTitle) {
        setTitle(toolbarTitle);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.registration_fragment_countainer, fragment);

        // Only commit while the activity is not finishing
        if(!isFinishing()) {
            ft.commit();
        }
    }

    /**
     * A dialog that explains why the permission for SMS is needed will be shown.
     * if confirmed the user will be presented a permission dialog.
     */
    private void showExplanationForSMSPermission() {

        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getString(R.string.registration_sms_permission_header))
                .setMessage(getString(R.string.registration_sms_permission_message))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        askForSMSPermission();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    private void askForSMSPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
            // Checked again because the permission state may have changed while the dialog was
            // open; request code 100 identifies this request.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_SMS}, 100);
        }
    }

    /**
     * The user tries to send an activation token.
     * The registration library tries to contact the server at this moment.
     */
    @Override
    public void onSendActivationToken() {
        // Called by Registration.requestActivationToken before its network request, so the switch
        // to the token page is scheduled before the token arrives.
        switchToFragment(new FragmentRegistrationEnterToken(), getString(R.string.registration_page_enter_token));
    }

    @Override
    public void onReceivedActivationToken(String token) {

    }

    @Override
    public void onAccountActivated(UserData newAccount) {

        Log.w("RegistrationActivity", "onAccountActivated");
        // The follow-up activity is started from the class of the configured object; with none
        // configured, only finish runs.
        if(RegistrationService.getActivityToContinueAfterRegistration() != null) {
            Intent intent = new Intent(this, RegistrationService.getActivityToContinueAfterRegistration().getClass());
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onAccountActivationFailed(String errorCode) {

        // errorCode is not shown; the dialog text comes from resources.
        makeAlterMassageWrongToken();
    }

    private void makeAlterMassageWrongToken(){

        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getString(R.string.registration_token_header))
                .setMessage(getString(R.string.registration_token_message))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // A fresh token page replaces the current one, so the send button disabled
                        // by the previous attempt is replaced by a new one.
                        switchToFragment(new FragmentRegistrationEnterToken(), getString(R.string.registration_page_enter_token));
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * This method is called if the user clicks the upButton in the toolbar
     *
     * @return always true
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    public static RegistrationMainActivity getInstance(){
        return registrationMainActivity;
    }

    @Override
    protected void onDestroy() {
        if(registrationMainActivity == this)
            registrationMainActivity = null;
        Registration.stopListening(this);
        super.onDestroy();
    }

    /**
     * Back finishes the whole registration instead of returning to an earlier page;
     * switchToFragment adds no transaction to the back stack.
     */
    public void onBackPressed (){
        finish();
    }
}
