package com.sollevel.cmpolicy;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-network TLS protocol lists; null = the platform's defaults.
 */
public class HTTPSSecurityPolicy
{
	private final Map<String, String[]> mProtocols = new HashMap<String, String[]>();

	public void initialize(Context context)
	{
		mProtocols.clear();
	}

	public String[] getTLSProtocols(String networkName)
	{
		return mProtocols.get(networkName);
	}
}
