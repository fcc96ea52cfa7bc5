package com.sollevel.cmpolicy;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Login error codes after which an am-I-on test is still run, per network.
 */
public class LoginErrorPolicy
{
	private final Set<String> mRules = new HashSet<String>();

	public void initialize(Context context)
	{
		mRules.clear();
	}

	public boolean isAmIonRequired(String networkName, int errorCode)
	{
		return mRules.contains(networkName + "|" + errorCode);
	}
}
