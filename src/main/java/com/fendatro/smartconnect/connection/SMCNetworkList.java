package com.fendatro.smartconnect.connection;

import java.util.ArrayList;

/**
 * The available networks of the last scan and the active network.
 */
public class SMCNetworkList {

    private SMCNetwork mActiveNetwork;
    private ArrayList<SMCWiFiNetwork> mNetworks = new ArrayList<SMCWiFiNetwork>();

    public SMCNetwork getActiveNetwork() {
        return mActiveNetwork;
    }

    public ArrayList<SMCWiFiNetwork> getNetworkList() {
        return mNetworks;
    }

    void setActiveNetwork(SMCNetwork network) {
        mActiveNetwork = network;
    }

    void setNetworkList(ArrayList<SMCWiFiNetwork> networks) {
        mNetworks = networks;
    }

    void clearNetworks() {
        mActiveNetwork = null;
        mNetworks = new ArrayList<SMCWiFiNetwork>();
    }

    /** A copy whose networks are copies too. */
    @Override
    public SMCNetworkList clone() {
        SMCNetworkList copy = new SMCNetworkList();
        if (mActiveNetwork instanceof SMCWiFiNetwork)
            copy.mActiveNetwork = ((SMCWiFiNetwork) mActiveNetwork).clone();
        else if (mActiveNetwork instanceof SMCMobileNetwork)
            copy.mActiveNetwork = ((SMCMobileNetwork) mActiveNetwork).clone();
        for (SMCWiFiNetwork n : mNetworks)
            copy.mNetworks.add(n.clone());
        return copy;
    }
}
