package com.sollevel.events;

import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.conn.BaseNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumConnectionStatus;

/**
 * The connection manager's progress report; reaches the OMConnectionProgressEvent subscribers.
 */
public class OMConnectionEvent extends OMConnectionProgressEvent {

    public OMConnectionEvent(EnumConnectionStatus status, BaseNetwork network, EnumConnectionMode mode,
            int statusCode, OMAccumulator accumulator, String sessionId, Object extras) {
        super(status, network, mode, statusCode, accumulator, sessionId, extras);
    }
}
