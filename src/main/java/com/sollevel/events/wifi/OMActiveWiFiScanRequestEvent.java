package com.sollevel.events.wifi;

import com.sollevel.events.OMEvent;

/** A request for a Wi-Fi scan after the given delay (ms). */
public class OMActiveWiFiScanRequestEvent extends OMEvent {

    private final long mDelay;

    public OMActiveWiFiScanRequestEvent(long delay) {
        mDelay = delay;
    }

    public long getDelay() {
        return mDelay;
    }
}
