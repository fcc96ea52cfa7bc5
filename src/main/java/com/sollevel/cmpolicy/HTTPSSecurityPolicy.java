package com.sollevel.cmpolicy;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * Per-network TLS protocol lists, from the policy files:
 * {@code <TLS ssid="*" protocols="TLSv1.2,TLSv1.3"/>}; null = the platform's defaults.
 */
public class HTTPSSecurityPolicy
{
	private PolicyEntries mEntries;

	public void initialize(Context context)
	{
		mEntries = new PolicyEntries(context, "TLS");
	}

	public String[] getTLSProtocols(String networkName)
	{
		List<Map<String, String>> rules = mEntries == null ? null : mEntries.forSsid(networkName);
		return rules == null || rules.isEmpty() ? null : rules.get(0).get("protocols").split("\\s*,\\s*");
	}
}
