package com.fendatro.smartconnect.connection;

/**
 * Whether the internet is reachable, and over which network.
 */
public class SMCReachabilityState {

    private final SMCNetwork mNetwork;
    private final boolean mReachable;

    SMCReachabilityState(SMCNetwork network, boolean reachable) {
        mNetwork = network;
        mReachable = reachable;
    }

    public SMCNetwork getActiveNetwork() {
        return mNetwork;
    }

    public boolean isReachable() {
        return mReachable;
    }
}
