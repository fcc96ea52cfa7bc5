package com.sollevel.events.wifi;

import com.sollevel.events.OMEvent;

/** The signal of the current Wi-Fi link changed. */
public class OMWiFiRssiEvent extends OMEvent {

    private final int mRssi;

    public OMWiFiRssiEvent(int rssi) {
        mRssi = rssi;
    }

    public int getRssi() {
        return mRssi;
    }
}
