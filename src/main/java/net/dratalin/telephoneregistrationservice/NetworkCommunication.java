/*
 * Performs the HTTP calls of the registration flow: a reachability check, the token request and
 * the account activation. Each static method starts an AsyncTask and waits on get() right away, so
 * the caller is blocked until the background request finishes or hits the 5000 ms connect or read
 * limit. Interruption and execution failures are printed and leave the default result, false or an
 * empty string. readStream joins the response body into one string for both tasks.
 */
package net.dratalin.telephoneregistrationservice;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

class NetworkCommunication {

    static boolean isRegistrationServerReachable() {

        // Stays false when get() is interrupted or fails, so any error reads as unreachable.
        Boolean isReachable = false;
        try {
            isReachable = new RegistrationServerChecker().execute((URL[]) null).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return isReachable;
    }

    static String requestActivationToken(String pNormalizedNumber) {

        String RespString = "";
        // Query built from the normalised number, the branding, the default locale's language and
        // the email stored by the phone number page; the response string goes back to
        // Registration.
        String url = "https://registration-api.example/webservice/get_token.php?CLI=" + pNormalizedNumber + "&BRANDING=" + RegistrationService.getBranding() + "&SYS=Android&VER=1.0&LANG=" + Locale.getDefault().getLanguage() +"&EMAIL=" + FragmentRegistrationPhoneNumber.getEmailString();
        try {
            RespString = new RegistrationTokenReceiver().execute(url).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return RespString;
    }

    static String activateAccount(String pToken) {

        String RespString = "";
        // The token is typed in by the user, so it is encoded before it goes into the query
        String url = "https://registration-api.example/webservice/activate_account.php?METHODE=TOKEN&TOKEN=" + Uri.encode(pToken) +"&BRANDING=" + RegistrationService.getBranding() + "&LANG=" + Locale.getDefault().getLanguage() + "&SYS=Android&VER=1.0&USERPUSHTOKEN=" + RegistrationService.getCloudMessagingToken();
        try {
            RespString = new RegistrationTokenReceiver().execute(url).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        // The response carries the account credentials, so only its length is logged
        Log.e("NETWORK.ACTIVATEACCOUNT", "response length: " + RespString.length());
        return RespString;
    }

    /**
     * Ignores its URL argument, which is passed as null, and requests the fixed check address.
     */
    private static class RegistrationServerChecker extends AsyncTask<URL, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(URL... uri) {

            try {
                URL checker_url = new URL("https://registration-api.example/webservice/check.php");
                HttpURLConnection urlConnection_checker = (HttpURLConnection) checker_url.openConnection();
                urlConnection_checker.setDoInput(true);
                urlConnection_checker.setConnectTimeout(5000);
                urlConnection_checker.setReadTimeout(5000);
                InputStream in_checker = new BufferedInputStream(urlConnection_checker.getInputStream());
                String response_checker = readStream(in_checker);
                Log.v("Checker", "doInBackgroundTask response code: " + response_checker);
                // readStream drops line breaks, so a body of "Hello" followed by a newline also
                // passes; any other body, an error status or a timeout yields false.
                if (response_checker.equals("Hello")) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    private static class RegistrationTokenReceiver extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... uri) {

            String responseTokenString = "";
            HttpURLConnection urlConnection = null;

            try {
                URL url = new URL(uri[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                // Sent as POST with all parameters in the query; no request body is written.
                urlConnection.setRequestMethod("POST");
                urlConnection.setConnectTimeout(5000);
                urlConnection.setReadTimeout(5000);
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                responseTokenString = readStream(in);
            } catch (Exception e) {
                e.printStackTrace();

            }
            finally {
                // Disconnects whether reading succeeded or not; after a failure the empty string
                // is returned.
                if (urlConnection != null)
                    urlConnection.disconnect();
            }

            // The response may carry account credentials, so only its length is logged
            Log.e("RESPONSETOKEN", "RESPONSETOKEN length: " + responseTokenString.length());
            return responseTokenString;
        }
    }

    /**
     * Concatenates lines without separators, e.g. "ab\ncd" becomes "abcd", and closes the stream
     * passed in after the last line.
     */
    private static String readStream(InputStream is) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader r = new BufferedReader(new InputStreamReader(is), 1000);
        for (String line = r.readLine(); line != null; line = r.readLine()) {
            sb.append(line);
        }
        is.close();
        return sb.toString();
    }
}
