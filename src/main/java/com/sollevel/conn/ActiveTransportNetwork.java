package com.sollevel.conn;

import android.net.Network;

/**
 * The network that currently carries the SDK's traffic.
 */
public class ActiveTransportNetwork {

    private final Network mNetwork;

    public ActiveTransportNetwork(Network network) {
        mNetwork = network;
    }

    public Network getNetwork() {
        return mNetwork;
    }
}
