package com.sollevel.events;

import com.sollevel.conn.wlan.WiFiNetwork;

/** The host app declines a connection to the network. */
public class OMIgnoreConnectEvent extends OMEvent {

    private final WiFiNetwork mNetwork;

    public OMIgnoreConnectEvent(WiFiNetwork network) {
        mNetwork = network;
    }

    public WiFiNetwork getNetwork() {
        return mNetwork;
    }
}
