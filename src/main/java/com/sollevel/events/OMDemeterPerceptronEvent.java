package com.sollevel.events;

import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.demeter.DemeterPerceptronController;

import java.util.List;

/**
 * Perceptron decision for one completed scan: whether scan collection starts, merges, restarts or
 * stops, the suggested collection interval in seconds, the scanned networks and the session id.
 */
public class OMDemeterPerceptronEvent extends OMEvent {

    private final DemeterPerceptronController.EnumDemeterEventType mEventType;
    private final int mFrequency;
    private final List<WiFiNetwork> mWifiNetworkList;
    private final String mCurrentSessionId;

    public OMDemeterPerceptronEvent(DemeterPerceptronController.EnumDemeterEventType eventType, int frequency,
            List<WiFiNetwork> wifiNetworkList, String currentSessionId) {
        mEventType = eventType;
        mFrequency = frequency;
        mWifiNetworkList = wifiNetworkList;
        mCurrentSessionId = currentSessionId;
    }

    public DemeterPerceptronController.EnumDemeterEventType getEventType() {
        return mEventType;
    }

    public int getFrequency() {
        return mFrequency;
    }

    public List<WiFiNetwork> getWifiNetworkList() {
        return mWifiNetworkList;
    }

    public String getCurrentSessionId() {
        return mCurrentSessionId;
    }
}
