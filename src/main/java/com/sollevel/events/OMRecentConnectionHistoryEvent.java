/*
 * Event that carries one recent-connection record, set once in the constructor and handed back
 * unchanged by its getter to whoever handles the event.
 */
package com.sollevel.events;

import com.sollevel.data.RecentConnectionRecord;

public class OMRecentConnectionHistoryEvent extends OMEvent {
    private RecentConnectionRecord mConnectionRecord;    

    public OMRecentConnectionHistoryEvent(RecentConnectionRecord connectionRecord) {
        super();
        mConnectionRecord = connectionRecord;
    }
    
    public RecentConnectionRecord getConnectionRecord() {
        return mConnectionRecord;
    }
}
