package com.sollevel.events;

import com.sollevel.update.ProvisionManager;

/** A stage of profile provisioning and its result. */
public class OMProvisionEvent extends OMEvent {

    private final ProvisionManager.ProvisionOperationState mOperationState;
    private final ProvisionManager.ProvisionResult mResult;
    private final boolean mPersistentWifiScan;
    private final boolean mStartUp;

    public OMProvisionEvent(ProvisionManager.ProvisionOperationState state, ProvisionManager.ProvisionResult result,
            boolean persistentWifiScan, boolean startUp) {
        mOperationState = state;
        mResult = result;
        mPersistentWifiScan = persistentWifiScan;
        mStartUp = startUp;
    }

    public ProvisionManager.ProvisionOperationState getOperationState() {
        return mOperationState;
    }

    public ProvisionManager.ProvisionResult getResult() {
        return mResult;
    }

    public boolean isPersistentWifiScan() {
        return mPersistentWifiScan;
    }

    public boolean isStartUp() {
        return mStartUp;
    }
}
