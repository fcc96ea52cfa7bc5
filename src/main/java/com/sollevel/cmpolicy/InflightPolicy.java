package com.sollevel.cmpolicy;

import android.content.Context;

import com.sollevel.data.InflightUrlMap;

import java.util.List;
import java.util.Map;

/**
 * Per-network in-flight URLs (service-status page), from the policy files:
 * {@code <Inflight ssid="SkyNet" serviceStatusUrl="http://portal.example/status"/>}; null when the
 * network has none.
 */
public class InflightPolicy
{
	private PolicyEntries mEntries;

	public void initialize(Context context)
	{
		mEntries = new PolicyEntries(context, "Inflight");
	}

	public InflightUrlMap getInFlightUrlMap(String networkName)
	{
		List<Map<String, String>> rules = mEntries == null ? null : mEntries.forSsid(networkName);
		return rules == null || rules.isEmpty() ? null : new InflightUrlMap(rules.get(0).get("serviceStatusUrl"));
	}
}
