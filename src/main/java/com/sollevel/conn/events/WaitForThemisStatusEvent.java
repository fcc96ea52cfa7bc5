package com.sollevel.conn.events;

import com.sollevel.statemachine.OMPayload;
import com.sollevel.statemachine.StateMachineEvent;

public class WaitForThemisStatusEvent extends StateMachineEvent
{
	public WaitForThemisStatusEvent()
	{
		super("WaitForThemisStatusEvent");
	}

	public WaitForThemisStatusEvent(OMPayload payload)
	{
		super("WaitForThemisStatusEvent");
		mPayload = payload;
	}
}
