/*
 * Event naming the Wi-Fi network that a false-positive response applies to; the network is fixed
 * at construction.
 */
package com.sollevel.events;

import com.sollevel.conn.wlan.WiFiNetwork;

public class OMThemisFalsePositiveResponseEvent extends OMEvent {
    private final WiFiNetwork mNetwork;

    public OMThemisFalsePositiveResponseEvent(WiFiNetwork network) {
        mNetwork = network;
    }

    public WiFiNetwork getNetwork() {
        return mNetwork;
    }
}
