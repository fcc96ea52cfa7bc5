package net.dratalin.telephoneregistrationservice;

import android.support.annotation.NonNull;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

/**
 * Methods to deal with normalising of telephone numbers.
 */

public class TelephoneManager {

    /**
     * Normalises a given phone number according to e.164 norm an returns it withoud the international prefix.
     * @param phoneNumber the phone number as String
     * @param countryPrefix the international prefix of country e.g. 49 for Germany
     * @return the normalised phone number
     * @throws NumberParseException wenn Nummer nicht normalisierbar ist.
     */
    @NonNull
    public static String normalizeCLI(String phoneNumber, int countryPrefix) throws NumberParseException {

        String normalisedNumber = normalizePhoneNumber(phoneNumber, countryPrefix);

        // Drops the "00" that normalizePhoneNumber always puts in front but keeps the country
        // code, e.g. "0049301234" becomes "49301234".
        normalisedNumber = normalisedNumber.substring(2);

        return normalisedNumber;

    }

    public static String normalizePhoneNumber(String phoneNumber, int countryPrefix) throws NumberParseException {

        // Replace a leading "+" with the "00" international prefix.

        String intlNumber = phoneNumber;
        if (phoneNumber.startsWith("+")) {
            intlNumber = "00" + phoneNumber.substring(1);
        }

        // Use Googles libphonenumber library.
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber parsedNumber= null;

        //<-- Try to parse intlNumber...
        parsedNumber=phoneUtil.parse(intlNumber,
                // Get the 2-letter code for the country.
                phoneUtil.getRegionCodeForCountryCode(countryPrefix));

        // parse accepts numbers that are well-formed but not valid; this check rejects those with
        // the same exception type.
        if (!phoneUtil.isValidNumber(parsedNumber)) {
            throw new NumberParseException(NumberParseException.ErrorType.NOT_A_NUMBER, "Normalisation failed: Not a valid phone number.");
        }

        // Get phone number in desired format.
        String e164Number=phoneUtil.format(parsedNumber,
                PhoneNumberUtil.PhoneNumberFormat.E164);
        // E164 output starts with "+", so the result starts with "00", which normalizeCLI relies
        // on.
        if (e164Number.startsWith("+")) {
            e164Number = e164Number.substring(1);
            e164Number = "00" + e164Number;
        }
        return e164Number;
    }

}
