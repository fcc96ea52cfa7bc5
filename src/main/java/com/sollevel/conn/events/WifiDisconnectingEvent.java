package com.sollevel.conn.events;

import com.sollevel.statemachine.OMPayload;
import com.sollevel.statemachine.StateMachineEvent;

public class WifiDisconnectingEvent extends StateMachineEvent
{
	public WifiDisconnectingEvent()
	{
		super("WifiDisconnectingEvent");
	}

	public WifiDisconnectingEvent(OMPayload payload)
	{
		super("WifiDisconnectingEvent");
		mPayload = payload;
	}
}
