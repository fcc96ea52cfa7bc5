package com.sollevel.events;

import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;

/** The policies let a connection request go ahead. */
public class OMProceedConnectEvent extends OMWifiConnectEvent {

    public OMProceedConnectEvent(WiFiNetwork network, EnumConnectionMode mode) {
        super(network, mode);
    }
}
