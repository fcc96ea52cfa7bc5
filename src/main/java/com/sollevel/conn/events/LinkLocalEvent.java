package com.sollevel.conn.events;

import com.sollevel.statemachine.OMPayload;
import com.sollevel.statemachine.StateMachineEvent;

public class LinkLocalEvent extends StateMachineEvent
{
	public LinkLocalEvent()
	{
		super("LinkLocalEvent");
	}

	public LinkLocalEvent(OMPayload payload)
	{
		super("LinkLocalEvent");
		mPayload = payload;
	}
}
