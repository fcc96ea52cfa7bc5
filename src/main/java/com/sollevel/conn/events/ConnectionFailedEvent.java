package com.sollevel.conn.events;

import com.sollevel.conn.payload.AssociationFailedPayload;
import com.sollevel.conn.payload.ConnectivityPayload;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumAssociationFailReason;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.statemachine.StateMachineEvent;

/**
 * A failed attempt: an association failure, or a login / pre-authentication failure carried by
 * its own payload.
 */
public class ConnectionFailedEvent extends StateMachineEvent
{
	public ConnectionFailedEvent(EnumAssociationFailReason reason, EnumConnectionMode mode, WiFiNetwork network)
	{
		this(new AssociationFailedPayload(reason, mode, network));
	}

	public ConnectionFailedEvent(ConnectivityPayload payload)
	{
		super("ConnectionFailedEvent");
		mPayload = payload;
	}
}
