package com.sollevel.conn.events;

import com.sollevel.statemachine.OMPayload;
import com.sollevel.statemachine.StateMachineEvent;

public class WifiTransportRequestEvent extends StateMachineEvent
{
	public WifiTransportRequestEvent()
	{
		super("WifiTransportRequestEvent");
	}

	public WifiTransportRequestEvent(OMPayload payload)
	{
		super("WifiTransportRequestEvent");
		mPayload = payload;
	}
}
