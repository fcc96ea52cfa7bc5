package com.sollevel.events;

import com.sollevel.conn.wlan.WiFiNetwork;

/**
 * Asks the Themis module for the rating of one network; answered with
 * OMFindThemisStatusResultEvent.
 */
public class OMFindThemisStatusEvent extends OMEvent {

    private final WiFiNetwork mNetwork;

    public OMFindThemisStatusEvent(WiFiNetwork network) {
        mNetwork = network;
    }

    public WiFiNetwork getNetwork() {
        return mNetwork;
    }
}
