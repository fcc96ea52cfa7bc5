package com.sollevel.networksvc;

import com.sollevel.conn.BaseNetwork;

/**
 * The network the device is connected over.
 */
public class ActiveNetworkInfo {

    private final BaseNetwork mNetwork;

    public ActiveNetworkInfo(BaseNetwork network) {
        mNetwork = network;
    }

    public BaseNetwork getNetwork() {
        return mNetwork;
    }
}
