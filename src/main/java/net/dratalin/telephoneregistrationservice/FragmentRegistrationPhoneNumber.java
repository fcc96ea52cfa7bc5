/*
 * First registration page: the user picks a country, types the local number and an email, and
 * confirms both before a token is requested. The country spinner lists the display names of every
 * region libphonenumber supports, and each selection maps the name back to a region code to set
 * the dialling prefix in m_countryCode. On confirm the email is checked by regex and the number is
 * normalised with the current prefix. A yes in the confirmation dialog calls
 * Registration.requestActivationToken after a reachability check. The email is kept in a static
 * field so NetworkCommunication can read it when it builds the token request.
 */
package net.dratalin.telephoneregistrationservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Enter the local part of the phone number
 *
 */
public class FragmentRegistrationPhoneNumber extends Fragment implements AdapterView.OnItemSelectedListener {

    private Spinner m_countrySpinner;
    /**
     * Numeric dialling prefix of the selected country, e.g. 49 for Germany; libphonenumber gives 0
     * when the selected name maps to no region.
     */
    private int m_countryCode;
    private TextView m_countryCodeTextView;
    private EditText m_phoneNumberTextField;
    private Button m_confirmNumberButton;
    private EditText emailText;
    /**
     * Static, so it counts confirmed token requests across all instances of this page for the life
     * of the process; it is only logged.
     */
    static int clickcounter = 0;
    /**
     * Overwritten on each confirm click before the email is validated, and read by
     * NetworkCommunication.requestActivationToken through getEmailString; empty until the first
     * click.
     */
    private static String emailString = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_registration_main_new, container, false);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The spinner must exist before updateCountryCodeBasedOnSpinnerPosition reads its
        // selection, and the prefix text view must be found before that update writes to it.
        initializeCountrySpinner();
        m_countryCodeTextView = (TextView) getView().findViewById(R.id.registrierung_textfeld_country_token);
        m_phoneNumberTextField = (EditText)getView().findViewById(R.id.registrierung_textfeld_telefonnummer);
        updateCountryCodeBasedOnSpinnerPosition();
        initializeConfirmNumberButton();
    }

    private void initializeConfirmNumberButton() {
        emailText = (EditText)getView().findViewById(R.id.registrierung_textfeld_email);
        m_confirmNumberButton = (Button) getView().findViewById(R.id.registrierung_button_nummer_bestaetigen);
        m_confirmNumberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                emailString = emailText.getText().toString();
                if (isEmailValid(emailString)) {
                    String normalizedNumber;
                    try {
                        // A NumberParseException from normalisation leads to confirmNumberDialog
                        // with empty strings, which shows the invalid-number dialog instead of the
                        // confirmation.
                        normalizedNumber = TelephoneManager.normalizeCLI(m_phoneNumberTextField.getText().toString(), m_countryCode);
                        confirmNumberDialog(normalizedNumber, emailString);
                    } catch (NumberParseException e) {
                        confirmNumberDialog("", "");
                    }
                } else {
                    Toast.makeText(getActivity(), "Your Email seems not to be valid. Please check.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * An empty normalizedNumber selects the error branch, whose message quotes the raw field
     * content rather than a normalised number.
     */
    private void confirmNumberDialog(String normalizedNumber, String emailString){

        if(!normalizedNumber.equals("")) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(getResources().getString(R.string.Title_confirmNumber))
                    .setMessage(getResources().getString(R.string.Please_Confirm_Number) + " " + normalizedNumber + ", " + emailString)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            if (NetworkCommunication.isRegistrationServerReachable()) {
                                // Registration first notifies its listeners, whose host then
                                // switches to the token page, and then blocks on the token
                                // request.
                                Registration.requestActivationToken(normalizedNumber);
                                clickcounter++;
                                Log.e("CONFIRMNUMBER", "CLICKCOUNTER: " + clickcounter);

                            } else {
                                showNoInternetAlertDialog(getActivity());
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }else{
            new AlertDialog.Builder(getActivity())
                    .setTitle(getResources().getString(R.string.incorrect_Number))
                    .setMessage(getResources().getString(R.string.Your_Input) + " " + m_phoneNumberTextField.getText().toString() + " " + getResources().getString(R.string.Seems_Invalid))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    }

    /**
     * Updates the country code view based on the currently selected spinner item
     */
    private void updateCountryCodeBasedOnSpinnerPosition() {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        // Maps the selected display name back to a region and asks libphonenumber for its prefix;
        // with an English default locale, "Germany" gives "DE", then 49, shown as "+49".
        m_countryCode = phoneUtil.getCountryCodeForRegion(getRegionCodeFromCountryName(m_countrySpinner.getSelectedItem().toString()));
        m_countryCodeTextView.setText("+" + m_countryCode);
    }

    /**
     * Linear search over all supported regions comparing display names in the default locale, the
     * same names the spinner shows; the first region with an equal name wins, and "" is returned
     * when none matches.
     */
    private String getRegionCodeFromCountryName(String countryName) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        String[] regionCodes = phoneUtil.getSupportedRegions().toArray(new String[phoneUtil.getSupportedRegions().size()]);
        for (String regionCode : regionCodes) {
            Locale loc = new Locale("", regionCode);
            if (loc.getDisplayCountry().equals(countryName)) {
                return regionCode;
            }
        }
        return "";
    }

    /**
     * Initializes the country spinner
     */
    private void initializeCountrySpinner() {
        m_countrySpinner = (Spinner) getView().findViewById(R.id.registrierung_countryPicker);
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        String[] regionCodes = phoneUtil.getSupportedRegions().toArray(new String[phoneUtil.getSupportedRegions().size()]);
        List<String> countryNames = new ArrayList<String>();
        for (String regionCode : regionCodes) {
            Locale loc = new Locale("", regionCode);
            countryNames.add(loc.getDisplayCountry());
        }
        // Sorted alphabetically by display name, so the spinner order does not follow the region
        // codes.
        Collections.sort(countryNames);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, countryNames);
        adapter.setDropDownViewResource(R.layout.country_spinner_dropdown_item);
        m_countrySpinner.setAdapter(adapter);

        // Preselection uses the country of the resource configuration locale; "ZZ" or an empty
        // country falls back to "US".
        String countrySimIso = getResources().getConfiguration().locale.getCountry();

        if (countrySimIso.equals("ZZ") || countrySimIso.isEmpty()) {
            countrySimIso = "US";
        }

        Locale loc = new Locale("", countrySimIso);

        // Finds the adapter position of that country's display name, so the preselected row is
        // matched by name, not by region code.
        m_countrySpinner.setSelection(((ArrayAdapter<String>) m_countrySpinner.getAdapter()).getPosition(loc.getDisplayCountry()));
        // Registered after setSelection; onItemSelected recomputes the prefix for each later
        // selection.
        m_countrySpinner.setOnItemSelectedListener(this);

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        updateCountryCodeBasedOnSpinnerPosition();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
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

    private boolean isEmailValid(String email) {
        boolean isValid = false;

        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
        CharSequence inputStr = email;

        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Returns the email from the last confirm click, or "" before any click.
     */
    public static String getEmailString() {
        return emailString;
    }

}
