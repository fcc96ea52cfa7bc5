package com.sollevel.conn.events;

import com.sollevel.conn.payload.LoginResultPayload;
import com.sollevel.statemachine.StateMachineEvent;

public class LoginSuccessEvent extends StateMachineEvent
{
	public LoginSuccessEvent(LoginResultPayload payload)
	{
		super("LoginSuccessEvent");
		mPayload = payload;
	}
}
