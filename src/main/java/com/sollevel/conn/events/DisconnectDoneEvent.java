package com.sollevel.conn.events;

import com.sollevel.conn.BaseNetwork;
import com.sollevel.conn.payload.DisconnectPayload;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.statemachine.StateMachineEvent;

public class DisconnectDoneEvent extends StateMachineEvent
{
	public DisconnectDoneEvent(EnumConnectionMode mode, BaseNetwork network)
	{
		super("DisconnectDoneEvent");
		mPayload = new DisconnectPayload(mode, network);
	}
}
