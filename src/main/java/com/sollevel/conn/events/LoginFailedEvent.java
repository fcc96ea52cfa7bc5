package com.sollevel.conn.events;

import com.sollevel.conn.payload.LoginResultPayload;
import com.sollevel.statemachine.StateMachineEvent;

public class LoginFailedEvent extends StateMachineEvent
{
	public LoginFailedEvent(LoginResultPayload payload)
	{
		super("LoginFailedEvent");
		mPayload = payload;
	}
}
