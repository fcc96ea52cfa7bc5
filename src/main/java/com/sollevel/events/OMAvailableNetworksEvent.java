package com.sollevel.events;

import com.sollevel.networksvc.NetworkCollection;

/** The networks available now, and what brought the update. */
public class OMAvailableNetworksEvent extends OMEvent {

    public enum EnumUpdateType { ScanCompleted, ConnectionStatusUpdate, AssessmentUpdate, ProvisionCompleted }

    private final EnumUpdateType mUpdateType;
    private final NetworkCollection mNetworkList;

    public OMAvailableNetworksEvent(EnumUpdateType updateType, NetworkCollection networks) {
        mUpdateType = updateType;
        mNetworkList = networks;
    }

    public EnumUpdateType getUpdateType() {
        return mUpdateType;
    }

    public NetworkCollection getNetworkList() {
        return mNetworkList;
    }
}
