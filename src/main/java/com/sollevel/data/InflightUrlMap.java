package com.sollevel.data;

/**
 * URLs a network's policy names for use while connected to it.
 */
public class InflightUrlMap {

	private final String mServiceStatusUrl;

	public InflightUrlMap(String serviceStatusUrl) {
		mServiceStatusUrl = serviceStatusUrl;
	}

	/** The page that tells whether the network's service is up; null when there is none. */
	public String getServiceStatusUrl() {
		return mServiceStatusUrl;
	}
}
