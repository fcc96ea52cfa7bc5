package com.fendatro.smartconnect.credential;

/**
 * This class is used for maintaining the credential.
 * 
 * Create SMCCredential object before using SMCCredentialManager methods
 * 
 */
public class SMCCredential {
    /**
     * All fields are final, so a credential cannot change after construction.
     */
    private final String mPrefix;
    private final String mUserName;
    private final String mPassword;
    private final String mDomain;

    public SMCCredential(String prefix, String userName, String password, String domain) {
        mPrefix = prefix;
        mUserName = userName;
        mPassword = password;
        mDomain = domain;
    }

    public SMCCredential(String userName, String password, String domain) {
        // An empty prefix tells SMCCredentialManager.setDefaultCredentials to keep the prefix
        // already stored in UserPref.
        mPrefix = "";
        mUserName = userName;
        mPassword = password;
        mDomain = domain;
    }

    /**
     * Returns the Prefix
     */
    public String getPrefix() {
        return this.mPrefix;
    }

    /**
     * Used to get the username stored into SMCCredential Object
     * 
     * @return String username
     */
    public String getUserName() {
        return this.mUserName;
    }

    /**
     * Used to get the password stored into SMCCredential Object
     * 
     * @return String password
     */
    public String getPassword() {
        return this.mPassword;
    }

    /**
     * Used to get the domain stored into SMCCredential Object
     * 
     * @return String domain
     */
    public String getDomain() {
        return this.mDomain;
    }
}
