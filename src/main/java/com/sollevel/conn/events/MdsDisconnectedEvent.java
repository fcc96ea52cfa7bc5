package com.sollevel.conn.events;

import com.sollevel.conn.mds.MdsNetwork;
import com.sollevel.conn.payload.DisconnectPayload;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.statemachine.StateMachineEvent;

public class MdsDisconnectedEvent extends StateMachineEvent
{
	public MdsDisconnectedEvent(EnumConnectionMode mode, MdsNetwork network)
	{
		super("MdsDisconnectedEvent");
		mPayload = new DisconnectPayload(mode, network);
	}
}
