package com.sollevel.events;

import com.sollevel.conn.wlan.WiFiNetwork;

/**
 * Answer to OMFindThemisStatusEvent: whether a Themis rating was found for the network (it is
 * then set on the network).
 */
public class OMFindThemisStatusResultEvent extends OMEvent {

    private final WiFiNetwork mNetwork;
    private final boolean mFound;

    public OMFindThemisStatusResultEvent(WiFiNetwork network, boolean found) {
        mNetwork = network;
        mFound = found;
    }

    public WiFiNetwork getNetwork() {
        return mNetwork;
    }

    public boolean isFound() {
        return mFound;
    }
}
