/*
 * Event signalling that the connection should be probed, carrying the connection status, the
 * active network, the connection mode and that network's type, all fixed at construction.
 */
package com.sollevel.events;

import com.sollevel.conn.BaseNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.constants.EnumOMNetworkType;

/**
 * Event to notify that it is time to probe the connection.
 */
public class ThemisProbeEvent extends OMEvent {

    private final EnumConnectionStatus mCurrentStatus;
    private final BaseNetwork mNetwork;
    private final EnumConnectionMode mConnectionMode;
    private final EnumOMNetworkType mNetworkType;
    
    public ThemisProbeEvent(EnumConnectionStatus status, BaseNetwork activeNetwork,EnumConnectionMode connectionMode) {
        mCurrentStatus = status;
        mNetwork = activeNetwork;
        mConnectionMode = connectionMode;
        // The type is captured once here; a null network yields EnumOMNetworkType.Undefined, so
        // getNetworkType still gives a value while getNetwork returns null.
        mNetworkType = (activeNetwork != null) ? activeNetwork.getNetworkType() : EnumOMNetworkType.Undefined;
    }

    public EnumConnectionStatus getStatus() {
       return mCurrentStatus;
    }

    public EnumOMNetworkType getNetworkType() {
        return mNetworkType;
    }
    
    public BaseNetwork getNetwork() {
        return mNetwork;
    }
    public EnumConnectionMode getConnectionMode(){
       return mConnectionMode;
    }
    
}
