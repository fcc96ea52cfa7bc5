package com.sollevel.cmpolicy;

import android.content.Context;

import com.sollevel.data.AutoRedirectConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Per-network rules on following redirects automatically, from the policy files:
 * {@code <AutoRedirect type="AM_I_ON" ssid="*" enabled="true"/>}; none unless a rule applies.
 */
public class AutoRedirectPolicy
{
	public enum Type
	{
		AM_I_ON, LOGIN
	}

	private PolicyEntries mEntries;

	public void initialize(Context context)
	{
		mEntries = new PolicyEntries(context, "AutoRedirect");
	}

	public List<AutoRedirectConfig> getAutoRedirectConfig(String ssid)
	{
		if (mEntries == null)
			return null;
		List<AutoRedirectConfig> configs = new ArrayList<AutoRedirectConfig>();
		for (Map<String, String> rule : mEntries.forSsid(ssid))
			configs.add(new AutoRedirectConfig(Type.valueOf(rule.get("type")), Boolean.parseBoolean(rule.get("enabled"))));
		return configs;
	}
}
