package net.dratalin.telephoneregistrationservice;

/**
 * Informs about the activation of a new account.
 */
public interface AccountActivationListener {

    /**
     * Called when the account has been succesfully activated
     */
    void onAccountActivated(UserData newAccount);

    /**
     * Called when the account could not be activated
     *
     * @param errorCode If the error could be identified
     */
    void onAccountActivationFailed(String errorCode);
}
