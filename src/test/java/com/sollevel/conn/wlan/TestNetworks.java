package com.sollevel.conn.wlan;

import com.sollevel.data.IpassNwRecord;

/** Open Wi-Fi networks for tests, with a directory record when they have a login method. */
public final class TestNetworks {
    private TestNetworks() {
    }

    /** authMethod null: a network the directory does not know. */
    public static WiFiNetwork network(String ssid, String authMethod) {
        WiFiNetwork network = new WiFiNetwork();
        network.mSsid = ssid;
        network.mSecurity = "Open";
        if (authMethod != null)
            network.mNwRec = new IpassNwRecord(ssid, IpassNwRecord.Source.DIRECTORY, authMethod);
        return network;
    }
}
