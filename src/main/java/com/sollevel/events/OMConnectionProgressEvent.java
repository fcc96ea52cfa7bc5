package com.sollevel.events;

import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.conn.BaseNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.constants.EnumOMNetworkType;

/**
 * A step of a connection attempt: status, network, mode, status code, the attempt's record, its
 * session id and any extra data of the step.
 */
public class OMConnectionProgressEvent extends OMEvent {

    private final EnumConnectionStatus mStatus;
    private final BaseNetwork mNetwork;
    private final EnumConnectionMode mConnectionMode;
    private final int mStatusCode;
    private final OMAccumulator mAccumulator;
    private final String mSessionId;
    private final Object mExtras;

    public OMConnectionProgressEvent(EnumConnectionStatus status, BaseNetwork network, EnumConnectionMode mode,
            int statusCode, OMAccumulator accumulator, String sessionId, Object extras) {
        mStatus = status;
        mNetwork = network;
        mConnectionMode = mode;
        mStatusCode = statusCode;
        mAccumulator = accumulator;
        mSessionId = sessionId;
        mExtras = extras;
    }

    public EnumConnectionStatus getStatus() {
        return mStatus;
    }

    public BaseNetwork getNetwork() {
        return mNetwork;
    }

    public EnumOMNetworkType getNetworkType() {
        return mNetwork != null ? mNetwork.getNetworkType() : EnumOMNetworkType.Undefined;
    }

    public EnumConnectionMode getConnectionMode() {
        return mConnectionMode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public OMAccumulator getAccumulator() {
        return mAccumulator;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public Object getExtras() {
        return mExtras;
    }
}
