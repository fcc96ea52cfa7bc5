package com.sollevel.events.wifi;

import com.sollevel.events.OMEvent;

/** The Wi-Fi radio state changed (WifiManager.WIFI_STATE_* values). */
public class OMWiFiStateChangeEvent extends OMEvent {

    private final int mPreviousWiFiState;
    private final int mCurrentWiFiState;

    public OMWiFiStateChangeEvent(int previous, int current) {
        mPreviousWiFiState = previous;
        mCurrentWiFiState = current;
    }

    public int getPreviousWiFiState() {
        return mPreviousWiFiState;
    }

    public int getCurrentWiFiState() {
        return mCurrentWiFiState;
    }
}
