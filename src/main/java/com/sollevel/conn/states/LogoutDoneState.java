package com.sollevel.conn.states;

import com.sollevel.conn.events.WifiDisconnectingEvent;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.conn.ConnectionManagerSM;


public class LogoutDoneState extends ConnState
{
	public LogoutDoneState(ConnectionManagerSM owner)
	{
		super("LogoutDoneState", owner);
	}

	@Override
	public void onEnter()
	{
		broadcast(EnumConnectionStatus.LOGOUT_COMPLETED, 0, null);
		post(new WifiDisconnectingEvent(getPayload()));
	}
}
