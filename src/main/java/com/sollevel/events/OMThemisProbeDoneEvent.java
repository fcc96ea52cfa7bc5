/*
 * Event raised when probing a wireless network finishes, carrying the probed network, its
 * authentication method, an accumulator and a session id, all fixed at construction. Only the
 * completion type is mutable: it starts null and stays so until setCompletionType is called, so
 * readers must expect null if it is never set.
 */
package com.sollevel.events;

import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumAuthenticationMethod;

/**
 * Event generated when probing of the wireless network is done.
 */
public class OMThemisProbeDoneEvent extends OMEvent {
    public enum ProbeCompletionType {
        SUCCESSFUL,
        FAILED,
        ABORTED,
    }

    private final OMAccumulator mAccumulator;
    private final WiFiNetwork mProbingNetwork;
    private final EnumAuthenticationMethod mAuthMethod;
    /**
     * Left non-final so the outcome can be attached after the event is built.
     */
    private ProbeCompletionType mCompletionType;
    private final String mSessionId;

    public OMThemisProbeDoneEvent(WiFiNetwork probingNetwork, EnumAuthenticationMethod authMethod, OMAccumulator accumulator) {
        // Without a session id the event gets an empty string rather than null.
        this(probingNetwork, authMethod, accumulator, "");
    } 
    
    public OMThemisProbeDoneEvent(WiFiNetwork probingNetwork, EnumAuthenticationMethod authMethod, OMAccumulator accumulator, String sessionId) {
        mAccumulator = accumulator;
        mProbingNetwork = probingNetwork;
        mAuthMethod = authMethod;
        mSessionId = sessionId;
    }

    public OMAccumulator getAccumulator() {
        return mAccumulator;
    }

    public WiFiNetwork getProbingNetwork() {
        return mProbingNetwork;
    }
    
    public String getSessionId(){
        return mSessionId;
    }
    
    public void setCompletionType(ProbeCompletionType completionType) {
        mCompletionType = completionType;
    }

    public EnumAuthenticationMethod getAuthMethod() {
        return mAuthMethod;
    }

    public ProbeCompletionType getCompletionType() {
        return mCompletionType;
    }
}
