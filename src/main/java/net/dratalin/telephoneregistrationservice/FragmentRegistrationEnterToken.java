/*
 * Second registration page: takes an activation token and passes it to
 * Registration.activateAccount. The token is either typed by the user or delivered as a local
 * broadcast with a "token" extra. The receiver is registered in onResume and unregistered in
 * onPause, so broadcasts arrive only while the page is in the foreground. onStart looks up the
 * text field and wires both buttons, so these views exist before a click uses them. The back
 * button is enabled through a delayed Handler post.
 */
package net.dratalin.telephoneregistrationservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

/**
 * Enter the registration token
 *
 */
public class FragmentRegistrationEnterToken extends Fragment {

    private EditText m_registrationTokenTextField;
    private Button m_backButton;
    private Button m_sendTokenButton;
    private final Handler mHandler = new Handler();
    private IntentFilter intentFilter;
    /**
     * Milliseconds passed to postDelayed in initializeBackButton before the back button becomes
     * enabled.
     */
    private static final int waitingTime = 120000;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_registration_token, container, false);
        intentFilter = new IntentFilter();
        // Only local broadcasts with this exact action string reach intentReceiver; the filter is
        // built here so it exists before onResume registers the receiver.
        intentFilter.addAction("SMS_RECEIVED_ACTION");

        return view;
    }


    /**
     * Fills the field with the received token and sends it only when the reachability check
     * succeeds; otherwise the broadcast is dropped without any dialog, unlike a button click.
     */
    private final BroadcastReceiver intentReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(NetworkCommunication.isRegistrationServerReachable()){
                m_registrationTokenTextField.setText(intent.getExtras().getString("token"));
                sendActivationToken(intent.getExtras().getString("token"));

            }

        }
    };

    @Override
    public void onResume() {
        // Paired with the unregister in onPause, so each resume adds one registration and each
        // pause removes it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(intentReceiver, intentFilter);
        super.onResume();
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(intentReceiver);
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i("FragmentRegistrierung2", "onStart");
        m_registrationTokenTextField = (EditText)getView().findViewById(R.id.registrierung_textfeld_zugangscode);
        initializeSendTokenButton();
        initializeBackButton();
    }

    /**
     * Disables the send button before the call so a second tap cannot start another activation;
     * Registration.activateAccount blocks until the server answers and then notifies listeners.
     * When the reachability check fails, the button stays enabled and a no-internet dialog appears
     * instead.
     */
    private void sendActivationToken(String pToken){

        if(NetworkCommunication.isRegistrationServerReachable()){

            m_sendTokenButton.setEnabled(false);
            Registration.activateAccount(pToken);

        }else{

            showNoInternetAlertDialog(getActivity());
        }
    }

    private void showNoInternetAlertDialog(final Activity activity) {

        new AlertDialog.Builder(activity)
                .setTitle("Verbindung zum Internet fehlgeschlagen")
                .setMessage("Bitte stellen Sie sicher das Sie über einen aktiven Zugang zum Internet verfügen.")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    private void goBackToPhoneNumberPage(){
    }

    /**
     * Initialisiere Button zum Senden des Tokens
     */
    private void initializeSendTokenButton() {

        m_sendTokenButton = (Button) getView().findViewById(R.id.registrierung_button_token_bestaetigen);
        m_sendTokenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendActivationToken(m_registrationTokenTextField.getText().toString());
            }
        });
    }

    /**
     * Initialisiere Zurueck Button
     */
    private void initializeBackButton() {
        // Nothing here disables the button; the delayed post only enables it, so its starting
        // state comes from the layout.
        m_backButton = (Button) getView().findViewById(R.id.registrierung_button_zurueck);

        // Enable the button 2min later
        Runnable mRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                m_backButton.setEnabled(true);
            }
        };
        mHandler.postDelayed(mRunnable, waitingTime);
        m_backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                goBackToPhoneNumberPage();
            }
        });
    }
}
