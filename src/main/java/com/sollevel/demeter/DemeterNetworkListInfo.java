package com.sollevel.demeter;

import com.sollevel.conn.wlan.WiFiNetwork;

import java.util.ArrayList;
import java.util.List;

/**
 * The Wi-Fi networks of one scan, kept by the perceptron to measure how much the radio environment
 * changed between two scans.
 */
class DemeterNetworkListInfo {
	private final List<WiFiNetwork> mWifiNetworks;

	DemeterNetworkListInfo(List<WiFiNetwork> wifiNetworks) {
		mWifiNetworks = (wifiNetworks != null) ? new ArrayList<>(wifiNetworks) : new ArrayList<WiFiNetwork>();
	}

	/**
	 * Share of networks common to both scans among all networks seen in either scan (0..1). Two
	 * empty scans count as the same environment.
	 */
	double overlap(DemeterNetworkListInfo other) {
		List<WiFiNetwork> union = new ArrayList<>(mWifiNetworks);
		int common = 0;
		for (WiFiNetwork network : other.mWifiNetworks) {
			if (mWifiNetworks.contains(network))
				common++;
			else if (!union.contains(network))
				union.add(network);
		}
		return union.isEmpty() ? 1.0 : (double) common / union.size();
	}

	/**
	 * A copy, so a receiver that changes the list leaves this scan intact.
	 */
	List<WiFiNetwork> getWifiNetworksList() {
		return new ArrayList<>(mWifiNetworks);
	}
}
