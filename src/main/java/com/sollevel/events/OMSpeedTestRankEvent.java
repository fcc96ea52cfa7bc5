/*
 * Event that reports a speed-test rank, kept as a string, for one application type; both values
 * are set once in the constructor and read back through getters.
 */
package com.sollevel.events;

import com.sollevel.data.ConnectionsProfilerXml;

public class OMSpeedTestRankEvent extends OMEvent {
    private String mRank;
    private ConnectionsProfilerXml.ApplicationType mApplicationType;

    public OMSpeedTestRankEvent(ConnectionsProfilerXml.ApplicationType applicationType, String rank) {
        mApplicationType = applicationType;
        mRank = rank;
    }

    public ConnectionsProfilerXml.ApplicationType getApplicationType() {
        return mApplicationType;
    }

    public String getRank() {
        return mRank;
    }
}
