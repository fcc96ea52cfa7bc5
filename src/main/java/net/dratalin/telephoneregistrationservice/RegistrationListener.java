package net.dratalin.telephoneregistrationservice;

/**
 * Informs about events of the registration process
 *
 */
interface RegistrationListener {

    /**
     * The user tries to send an activation token.
     * The registration library tries to contact the server at this moment.
     */
    void onSendActivationToken();

    /**
     * We have received an activation token
     */
    void onReceivedActivationToken(String token);

}
