package com.fendatro.smartconnect.activation;

import android.content.Context;
import android.os.Handler;

import com.fendatro.smartconnect.SMCException;
import com.fendatro.smartconnect.SolleVel;
import com.sollevel.data.Config;

/**
 * Token-based activation. It hands the token and a status handler to ActivationManager.
 */
class SMCTokenActivation implements ISMCActivation
{
    private final Context mAppContext;
    private final SMCTokenData mTokenData;

    SMCTokenActivation(SMCTokenData tokenData) throws SMCException
    {
        mTokenData = tokenData;
        mAppContext = SolleVel.getApplicationContext();
    }

    @Override
    public boolean activate(Handler handler)
    {
        ActivationManager.getInstance(mAppContext).activate(
                Config.getInstance(mAppContext).getSdkActivationServerURL(), mTokenData.getToken(), handler);
        return true;
    }

    static class SMCTokenData
    {
        private final String mToken;

        SMCTokenData(String token)
        {
            mToken = token;
        }

        String getToken()
        {
            return mToken;
        }
    }
}
