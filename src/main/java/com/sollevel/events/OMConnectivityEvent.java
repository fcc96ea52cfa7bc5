package com.sollevel.events;

import com.sollevel.constants.EnumConnectionState;

/** A change of the device's connectivity, for one network type ("WIFI", "MOBILE", ...). */
public class OMConnectivityEvent extends OMEvent {

    public enum EventSource { OS, SDK }

    private final EventSource mSource;
    private final String mNetworkType;
    private final EnumConnectionState mConnectionState;

    public OMConnectivityEvent(EventSource source, String networkType, EnumConnectionState state) {
        mSource = source;
        mNetworkType = networkType;
        mConnectionState = state;
    }

    public EventSource getSource() {
        return mSource;
    }

    public String getNetworkType() {
        return mNetworkType;
    }

    public EnumConnectionState getConnectionState() {
        return mConnectionState;
    }
}
