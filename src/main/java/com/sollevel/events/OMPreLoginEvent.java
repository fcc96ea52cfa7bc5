package com.sollevel.events;

import com.sollevel.conn.wlan.WiFiNetwork;

/** A login to the network is about to start. */
public class OMPreLoginEvent extends OMEvent {

    private final WiFiNetwork mWifiNetwork;

    public OMPreLoginEvent(WiFiNetwork network) {
        mWifiNetwork = network;
    }

    public WiFiNetwork getWifiNetwork() {
        return mWifiNetwork;
    }
}
