package com.sollevel.cmpolicy;

import android.content.Context;

import java.util.Arrays;
import java.util.Map;

/**
 * Login error codes after which an am-I-on test is still run, per network, from the policy files:
 * {@code <LoginError ssid="*" codes="17100,17505"/>}.
 */
public class LoginErrorPolicy
{
	private PolicyEntries mEntries;

	public void initialize(Context context)
	{
		mEntries = new PolicyEntries(context, "LoginError");
	}

	public boolean isAmIonRequired(String networkName, int errorCode)
	{
		if (mEntries == null)
			return false;
		for (Map<String, String> rule : mEntries.forSsid(networkName))
		{
			if (Arrays.asList(rule.get("codes").split("\\s*,\\s*")).contains(String.valueOf(errorCode)))
				return true;
		}
		return false;
	}
}
