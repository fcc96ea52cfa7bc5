/*
 * Event pairing the active Wi-Fi network with an auto-connect action; both are fixed at
 * construction and only read back afterwards.
 */
package com.sollevel.events;

import com.sollevel.conn.AutoConnectMgr;
import com.sollevel.conn.wlan.WiFiNetwork;

public class OMRecordConnectionEvent extends OMEvent {

    private final WiFiNetwork mWiFiNetwork;
    private final AutoConnectMgr.Action mAutoConnectAction;

    /**
     * Neither argument is checked, so a null network or action passes straight through to the
     * getters.
     */
    public OMRecordConnectionEvent(WiFiNetwork activeNetwork, AutoConnectMgr.Action autoConnectAction) {
        mWiFiNetwork = activeNetwork;
        mAutoConnectAction = autoConnectAction;
    }

    public WiFiNetwork getNetwork() {
        return mWiFiNetwork;
    }

    public AutoConnectMgr.Action getAction() {
        return mAutoConnectAction;
    }
}
