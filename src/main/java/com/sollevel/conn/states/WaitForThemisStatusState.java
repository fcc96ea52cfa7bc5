package com.sollevel.conn.states;

import com.sollevel.conn.events.LoginEvent;
import com.sollevel.conn.payload.LoginPayload;
import com.sollevel.conn.ConnectionManagerSM;


public class WaitForThemisStatusState extends ConnState
{
	public WaitForThemisStatusState(ConnectionManagerSM owner)
	{
		super("WaitForThemisStatusState", owner);
	}

	@Override
	public void onEnter()
	{
		// no Themis status is awaited in this build: the login goes ahead
		post(new LoginEvent((LoginPayload) getPayload()));
	}
}
