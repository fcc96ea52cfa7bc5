package com.sollevel.conn.states;

import com.sollevel.conn.NetworkTransportHelper;
import com.sollevel.conn.events.DisconnectDoneEvent;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.conn.ConnectionManagerSM;


public class WifiDisconnectedState extends ConnState
{
	public WifiDisconnectedState(ConnectionManagerSM owner)
	{
		super("WifiDisconnectedState", owner);
	}

	@Override
	public void onEnter()
	{
		broadcast(EnumConnectionStatus.DISCONNECTED, 0, null);
		NetworkTransportHelper.getInstance(cm().getAppContext()).releaseNetwork();
		post(new DisconnectDoneEvent(mode(), network()));
	}
}
