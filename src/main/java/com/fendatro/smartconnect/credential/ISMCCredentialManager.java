package com.fendatro.smartconnect.credential;

/**
 * <p>
 * Description: This client interface facilitates you to configure default credentials and enables
 * SMC to set the committed credentials automatically in future.
 * 
 * <BR>
 * Use getInstance() static method to set default Credentials
 * </p>
 * 
 */

public interface ISMCCredentialManager {
    /**
     * ................................................................................... <BR>
     * Call this method immediately after SMC initialization to set default credentials. This method
     * will be used before showing the commit page first time. After the credential commit, entered
     * credentials will be used for future commits.
     * ...................................................................................
     */
    public void setDefaultCredentials(SMCCredential cred);
}
