/*
 * Event carrying account details to be verified: prefix, user name, domain, password and whether
 * to remember the password. Values are stored as given, with no checks, and only read through
 * getters.
 */
package com.sollevel.events;

public class OMVerifyAccountEvent extends OMEvent {
    String mPrefix;
    String mUserName;
    String mDomain;
    /**
     * The password is held as a plain String for as long as the event lives.
     */
    String mPassword;
    boolean mRememberPassword;
    
    public OMVerifyAccountEvent(String aPrefix, String aUserName, String aDomain, 
            String aPassword, boolean aRememberPassword) {
        mPrefix = aPrefix;
        mUserName = aUserName;
        mDomain = aDomain;
        mPassword = aPassword;
        mRememberPassword = aRememberPassword;
    }

    public String getPrefix () {
        return mPrefix;
    }

    public String getUserName () {
        return mUserName;
    }

    public String getDomain () {
        return mDomain;
    }

    public String getPassword () {
        return mPassword;
    }

    public boolean getRememberPassword () {
        return mRememberPassword;
    }
}
