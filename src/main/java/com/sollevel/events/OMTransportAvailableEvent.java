package com.sollevel.events;

import com.sollevel.conn.ActiveTransportNetwork;

/**
 * Class to track the transport events when it becomes available.
 */
public class OMTransportAvailableEvent extends OMEvent{

    private ActiveTransportNetwork mTransportNetwork;

    public OMTransportAvailableEvent(ActiveTransportNetwork transportNetwork) {
        mTransportNetwork = transportNetwork;
    }
    
    public ActiveTransportNetwork getTransportNetwork(){
        return mTransportNetwork;
    }
}
