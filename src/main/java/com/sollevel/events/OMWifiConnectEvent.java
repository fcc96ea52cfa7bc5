package com.sollevel.events;

import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;

/**
 * A step of a connection request: the network and how the request was made.
 */
public abstract class OMWifiConnectEvent extends OMEvent {

    private final WiFiNetwork mWifiNetwork;
    private final EnumConnectionMode mConnectionMode;

    protected OMWifiConnectEvent(WiFiNetwork network, EnumConnectionMode mode) {
        mWifiNetwork = network;
        mConnectionMode = mode;
    }

    public WiFiNetwork getWifiNetwork() {
        return mWifiNetwork;
    }

    public EnumConnectionMode getConnectionMode() {
        return mConnectionMode;
    }
}
