package com.sollevel.events;

import com.sollevel.conn.ActiveTransportNetwork;

/**
 * Class to track the transport events when it is lost.
 */
public class OMTransportLostEvent extends OMEvent {

    private ActiveTransportNetwork mTransportNetwork;

    public OMTransportLostEvent(ActiveTransportNetwork transportNetwork) {
        mTransportNetwork = transportNetwork;
    }
    
    public ActiveTransportNetwork getTransportNetwork(){
        return mTransportNetwork;
    }

}
