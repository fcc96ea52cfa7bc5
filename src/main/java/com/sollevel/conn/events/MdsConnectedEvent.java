package com.sollevel.conn.events;

import com.sollevel.conn.mds.MdsNetwork;
import com.sollevel.conn.payload.ConnectivityPayload;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.statemachine.StateMachineEvent;

public class MdsConnectedEvent extends StateMachineEvent
{
	public MdsConnectedEvent(EnumConnectionMode mode, MdsNetwork network)
	{
		super("MdsConnectedEvent");
		mPayload = new ConnectivityPayload(mode, network);
	}
}
