package com.sollevel.cmpolicy;

import android.content.Context;

import com.sollevel.data.InflightUrlMap;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-network in-flight URLs (service-status page); null when the network has none.
 */
public class InflightPolicy
{
	private final Map<String, InflightUrlMap> mMaps = new HashMap<String, InflightUrlMap>();

	public void initialize(Context context)
	{
		mMaps.clear();
	}

	public InflightUrlMap getInFlightUrlMap(String networkName)
	{
		return mMaps.get(networkName);
	}
}
