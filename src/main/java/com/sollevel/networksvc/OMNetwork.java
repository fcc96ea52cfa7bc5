package com.sollevel.networksvc;

import com.sollevel.conn.wlan.WiFiNetwork;

import java.util.List;

/**
 * The networks of one SSID that the SDK knows (one per security), which Themis rates as one.
 */
public class OMNetwork {

    private final List<WiFiNetwork> mWifiNetworks;

    OMNetwork(List<WiFiNetwork> wifiNetworks) {
        mWifiNetworks = wifiNetworks;
    }

    public List<WiFiNetwork> getWifiNetworks() {
        return mWifiNetworks;
    }
}
