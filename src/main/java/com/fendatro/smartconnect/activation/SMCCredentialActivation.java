/*
 * Starts SDK activation from a credential by handing it to the ActivationManager obtained for the
 * application context. The constructor captures the credential, the context from SolleVel and the
 * manager. activate then reads the activation server URL from Config and passes the URL, the
 * credential and the caller's Handler to the manager, which reports progress through that Handler.
 */
package com.fendatro.smartconnect.activation;

import android.content.Context;
import android.os.Handler;

import com.fendatro.smartconnect.SolleVel;
import com.fendatro.smartconnect.SMCException;
import com.fendatro.smartconnect.credential.SMCCredential;
import com.sollevel.data.Config;
import com.sollevel.util.Log;

class SMCCredentialActivation implements ISMCActivation
{
    private static final String TAG = "SMCCredentialActivation";
    private final Context mAppContext;
    private final SMCCredential mSMCCredential;
    private final ActivationManager mActivationManager;

    SMCCredentialActivation(SMCCredential credential) throws SMCException
    {
        mSMCCredential = credential;
        mAppContext = SolleVel.getApplicationContext();
        mActivationManager = ActivationManager.getInstance(mAppContext);
    }

    @Override
    public boolean activate(Handler mHandler)
    {
        Log.v(TAG, "Starting credential activation");        
        Config config = Config.getInstance(mAppContext);
        mActivationManager.activate( config.getSdkActivationServerURL(), mSMCCredential, mHandler );        
        // Returns true whatever the manager does; success or failure is known only from the
        // messages later posted to the handler.
        return true;
    }
}
