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

    /** A new list of the active Wi-Fi network (when there is one) followed by the others in range. */
    public ArrayList<WiFiNetwork> getAllNetworks() {
        ArrayList<WiFiNetwork> all = new ArrayList<WiFiNetwork>();
        if (mActiveNetworkInfo != null && mActiveNetworkInfo.getNetwork() instanceof WiFiNetwork)
            all.add((WiFiNetwork) mActiveNetworkInfo.getNetwork());
        all.addAll(mColdNetworks);
        return all;
    }

    /** A copy of the lists (the networks themselves are shared). */
    @Override
    public NetworkCollection clone() {
        return new NetworkCollection(mActiveNetworkInfo, new ArrayList<WiFiNetwork>(mColdNetworks));
    }
}
