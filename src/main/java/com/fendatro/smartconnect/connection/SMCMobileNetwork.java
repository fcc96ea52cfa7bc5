package com.fendatro.smartconnect.connection;

import com.sollevel.conn.mds.MdsNetwork;

/**
 * The mobile data network as the SDK's caller sees it.
 */
public class SMCMobileNetwork extends SMCNetwork {

    SMCMobileNetwork(MdsNetwork network) {
        super("mobile");
    }

    @Override
    public SMCMobileNetwork clone() {
        return new SMCMobileNetwork(null);
    }

    @Override
    public String toString() {
        return "mobile";
    }
}
