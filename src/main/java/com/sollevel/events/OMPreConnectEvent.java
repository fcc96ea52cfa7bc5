package com.sollevel.events;

import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;

/** A connection request, before the policies let it go ahead. */
public class OMPreConnectEvent extends OMWifiConnectEvent {

    public OMPreConnectEvent(WiFiNetwork network, EnumConnectionMode mode) {
        super(network, mode);
    }
}
