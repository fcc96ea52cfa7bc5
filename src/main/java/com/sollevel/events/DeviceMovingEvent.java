package com.sollevel.events;

/**
 * Tells whether the device is moving, as activity detection judges it.
 */
public class DeviceMovingEvent extends OMEvent {

    private final boolean mIsMoving;

    public DeviceMovingEvent(boolean isMoving) {
        mIsMoving = isMoving;
    }

    public boolean isMoving() {
        return mIsMoving;
    }
}
