/*
 * Connection-analytics event carrying the visible Wi-Fi networks, stored and returned as the same
 * list object it was given.
 */
package com.sollevel.events;

import com.sollevel.conn.wlan.WiFiNetwork;

import java.util.List;

public class OMVisibleWifiNetworksEvent extends OMConnectionAnalyticsBaseEvent {
	private final List<WiFiNetwork> mNetworks;
	public OMVisibleWifiNetworksEvent(List<WiFiNetwork> networks) {
		mNetworks = networks;
	}
	public List<WiFiNetwork> getListOfNetworks() {
		return mNetworks;
	}
}
