package com.fendatro.smartconnect.credential;

import android.content.Context;

import com.sollevel.data.UserPref;
import com.sollevel.util.StringUtil;

/**
 * SMCCredentialManager is a singleton class that provides a way to store and commit credentials
 */
public class SMCCredentialManager implements ISMCCredentialManager {
    private static SMCCredentialManager sInstance = null;
    private final Context mContext;
    private SMCCredential mSMCCredential;

    private SMCCredentialManager(Context context) {
        this.mContext = context;
    }

    /**
     * Used to get the singleton instance of the CredentialManager class.
     * 
     * @param Context applications context
     * @return SMCCredentialManager
     */
    public static SMCCredentialManager getInstance(Context context) {
        if (sInstance == null) {
            // Only the first caller's context is kept; contexts passed in later calls are ignored.
            sInstance = new SMCCredentialManager(context);
        }
        return sInstance;
    }

    @Override
    public void setDefaultCredentials(SMCCredential smcCredential) {
        // sInstance is non-null here because the constructor is private and only getInstance
        // creates it.
        synchronized (sInstance) {
            mSMCCredential = smcCredential;
            UserPref userPref = UserPref.getInstance(mContext);
            String prefix = smcCredential.getPrefix();
            // A null or empty prefix falls back to the stored one, so a credential without a
            // prefix does not clear it.
            if (StringUtil.isNullOrEmpty(prefix)) {
                prefix = userPref.getPrefix();
            }
            userPref.setCredentials(prefix, smcCredential.getUserName(),
                    smcCredential.getDomain(), true);
            userPref.setPassword(smcCredential.getPassword());
        }
    }

    public SMCCredential getSMCCredential() {
        // Null until setDefaultCredentials has been called.
        return this.mSMCCredential;
    }
}
