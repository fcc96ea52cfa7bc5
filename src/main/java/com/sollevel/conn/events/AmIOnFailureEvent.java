package com.sollevel.conn.events;

import com.sollevel.statemachine.OMPayload;
import com.sollevel.statemachine.StateMachineEvent;

public class AmIOnFailureEvent extends StateMachineEvent
{
	public AmIOnFailureEvent()
	{
		super("AmIOnFailureEvent");
	}

	public AmIOnFailureEvent(OMPayload payload)
	{
		super("AmIOnFailureEvent");
		mPayload = payload;
	}
}
