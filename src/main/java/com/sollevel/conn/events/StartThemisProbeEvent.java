package com.sollevel.conn.events;

import com.sollevel.statemachine.OMPayload;
import com.sollevel.statemachine.StateMachineEvent;

public class StartThemisProbeEvent extends StateMachineEvent
{
	public StartThemisProbeEvent()
	{
		super("StartThemisProbeEvent");
	}

	public StartThemisProbeEvent(OMPayload payload)
	{
		super("StartThemisProbeEvent");
		mPayload = payload;
	}
}
