package com.sollevel.conn.events;

import com.sollevel.statemachine.OMPayload;
import com.sollevel.statemachine.StateMachineEvent;

public class AbortThemisProbeEvent extends StateMachineEvent
{
	public AbortThemisProbeEvent()
	{
		super("AbortThemisProbeEvent");
	}

	public AbortThemisProbeEvent(OMPayload payload)
	{
		super("AbortThemisProbeEvent");
		mPayload = payload;
	}
}
