/*
 * Static hub between the UI and NetworkCommunication: listeners register here, and the two request
 * methods call the server and forward outcomes to them. requestActivationToken notifies
 * registration listeners before its blocking network call, and activateAccount turns the JSON
 * response into UserData for activation listeners.
 */
package net.dratalin.telephoneregistrationservice;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class Registration {

    private static ArrayList<RegistrationListener> registrationListeners = new ArrayList<>();
    private static ArrayList<AccountActivationListener> accountActivationListeners = new ArrayList<>();

    private static String token;

    /**
     * Listen for any change in the current registration status
     */
    static void listenForRegistrationEvents(RegistrationListener registrationListener) {
        registrationListeners.add(registrationListener);
    }

    static void listenForActivationsEvents(AccountActivationListener e) {
        accountActivationListeners.add(e);
    }

    /**
     * Takes Object so one call can unregister a host that implements both listener types;
     * ArrayList.remove drops only the first occurrence, so a listener added twice stays registered
     * once.
     */
    static void stopListening(Object listener) {
        registrationListeners.remove(listener);
        accountActivationListeners.remove(listener);
    }

    static void requestActivationToken(String pNormalizedNumber) {

        for (RegistrationListener li : registrationListeners) {
            li.onSendActivationToken();
        }

        token = NetworkCommunication.requestActivationToken(pNormalizedNumber);
    }

    static void activateAccount(String pToken) {
        String returnValue = NetworkCommunication.activateAccount(pToken);

            try {

                JSONObject jsonOBject = null;


                    // An empty response from a failed request is not valid JSON, so it ends in the
                    // failure branch just like an unknown token.
                    jsonOBject = new JSONObject(returnValue);

                // A missing PASSWORD, CLI or PIN key also throws JSONException, so a partial
                // response counts as a failure.
                String password = jsonOBject.getString("PASSWORD");
                String cli = jsonOBject.getString("CLI");
                String pin = jsonOBject.getString("PIN");

                UserData receivedData = new UserData(cli, password, pin);

                for (AccountActivationListener e : accountActivationListeners) {
                    e.onAccountActivated(receivedData);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("EXCEPTION", "Token nicht bekannt: " + pToken);
                for (AccountActivationListener accountActivationListener : accountActivationListeners) {
                    // The submitted token is passed as the errorCode argument.
                    accountActivationListener.onAccountActivationFailed(pToken);
                }
            }

    }
}
