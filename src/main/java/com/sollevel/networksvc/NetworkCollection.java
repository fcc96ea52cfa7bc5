package com.sollevel.networksvc;

import com.sollevel.conn.wlan.WiFiNetwork;

import java.util.ArrayList;

/**
 * The networks known at one moment: the active one and the others seen in range ("cold").
 */
public class NetworkCollection {

    private final ActiveNetworkInfo mActiveNetworkInfo;
    private final ArrayList<WiFiNetwork> mColdNetworks;

    public NetworkCollection(ActiveNetworkInfo active, ArrayList<WiFiNetwork> coldNetworks) {
        mActiveNetworkInfo = active;
        mColdNetworks = coldNetworks;
    }

    public ActiveNetworkInfo getActiveNetworkInfo() {
        return mActiveNetworkInfo;
    }

    public ArrayList<WiFiNetwork> getColdNetworks() {
        return mColdNetworks;
    }

    /** A copy of the lists (the networks themselves are shared). */
    @Override
    public NetworkCollection clone() {
        return new NetworkCollection(mActiveNetworkInfo, new ArrayList<WiFiNetwork>(mColdNetworks));
    }
}
