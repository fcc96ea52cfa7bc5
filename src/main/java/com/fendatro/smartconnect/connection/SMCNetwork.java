package com.fendatro.smartconnect.connection;

/**
 * A network as the SDK's caller sees it; the type is "wifi" or "mobile".
 */
public abstract class SMCNetwork {

    private final String mNetworkType;

    protected SMCNetwork(String networkType) {
        mNetworkType = networkType;
    }

    public String getNetworkType() {
        return mNetworkType;
    }
}
