package com.sollevel.conn.states;

import com.sollevel.conn.events.LogoutCompleteEvent;
import com.sollevel.conn.ConnectionManagerSM;


public class LoggingOutState extends ConnState
{
	public LoggingOutState(ConnectionManagerSM owner)
	{
		super("LoggingOutState", owner);
	}

	@Override
	public void onEnter()
	{
		// no gateway authenticator in this build has a session to close
		post(new LogoutCompleteEvent(getPayload()));
	}
}
