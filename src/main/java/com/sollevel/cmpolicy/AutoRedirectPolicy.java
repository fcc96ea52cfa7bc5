package com.sollevel.cmpolicy;

import android.content.Context;

import com.sollevel.data.AutoRedirectConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Per-network rules on following redirects automatically; none unless a policy names the network.
 */
public class AutoRedirectPolicy
{
	public enum Type
	{
		AM_I_ON, LOGIN
	}

	private final Map<String, List<AutoRedirectConfig>> mConfigs = new HashMap<String, List<AutoRedirectConfig>>();

	public void initialize(Context context)
	{
		mConfigs.clear();
	}

	public List<AutoRedirectConfig> getAutoRedirectConfig(String ssid)
	{
		return mConfigs.get(ssid);
	}
}
