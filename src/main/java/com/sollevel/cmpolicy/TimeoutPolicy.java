package com.sollevel.cmpolicy;

import android.content.Context;

import java.util.Map;

/**
 * Per-network timeouts of the connection steps, from the policy files:
 * {@code <Timeout type="AM_I_ON" ssid="*" seconds="15"/>}; a network no rule applies to has none
 * (the step's default applies). WIFI_SESSION, for every network, is the Wi-Fi session limit.
 */
public class TimeoutPolicy
{
	public enum Type
	{
		AM_I_ON, LOGIN, WIFI_SESSION
	}

	/** A timeout of one step, in seconds. */
	public static class Timeout
	{
		private final int mSeconds;

		public Timeout(int seconds)
		{
			mSeconds = seconds;
		}

		public int getSeconds()
		{
			return mSeconds;
		}
	}

	private PolicyEntries mEntries;

	public void initialize(Context context)
	{
		mEntries = new PolicyEntries(context, "Timeout");
		WifiSessionLimit.setLimit(getTimeout(null, Type.WIFI_SESSION));
	}

	public Timeout getTimeout(String networkName, Type type)
	{
		if (mEntries == null)
			return null;
		for (Map<String, String> rule : mEntries.forSsid(networkName))
		{
			if (type.name().equals(rule.get("type")))
				return new Timeout(Integer.parseInt(rule.get("seconds")));
		}
		return null;
	}
}
