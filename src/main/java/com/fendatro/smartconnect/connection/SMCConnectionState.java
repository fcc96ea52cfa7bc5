package com.fendatro.smartconnect.connection;

/**
 * The connection state at one moment: active network, state, mode and error code.
 */
public class SMCConnectionState {

    private final SMCNetwork mNetwork;
    private final int mConnectionState;
    private final int mConnectionMode;
    private final int mErrorCode;

    SMCConnectionState(SMCNetwork network, int connectionState, int connectionMode, int errorCode) {
        mNetwork = network;
        mConnectionState = connectionState;
        mConnectionMode = connectionMode;
        mErrorCode = errorCode;
    }

    public SMCNetwork getActiveNetwork() {
        return mNetwork;
    }

    public int getConnectionState() {
        return mConnectionState;
    }

    public int getConnectionMode() {
        return mConnectionMode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
