package com.sollevel.conn.events;

import com.sollevel.statemachine.OMPayload;
import com.sollevel.statemachine.StateMachineEvent;

public class LogoutCompleteEvent extends StateMachineEvent
{
	public LogoutCompleteEvent()
	{
		super("LogoutCompleteEvent");
	}

	public LogoutCompleteEvent(OMPayload payload)
	{
		super("LogoutCompleteEvent");
		mPayload = payload;
	}
}
