package com.sollevel.events;

import com.sollevel.conn.wlan.WiFiNetwork;

/** The user asks to log in to the network. */
public class OMLoginEvent extends OMEvent {

    private final WiFiNetwork mWifiNetwork;

    public OMLoginEvent(WiFiNetwork network) {
        mWifiNetwork = network;
    }

    public WiFiNetwork getWifiNetwork() {
        return mWifiNetwork;
    }
}
