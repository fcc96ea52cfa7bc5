package com.sollevel.conn.states;

import com.sollevel.conn.events.DisconnectDoneEvent;
import com.sollevel.conn.util.ConnectionAccumulatorHelper;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.conn.ConnectionManagerSM;


public class MdsDisconnectedState extends ConnState
{
	public MdsDisconnectedState(ConnectionManagerSM owner)
	{
		super("MdsDisconnectedState", owner);
	}

	@Override
	public void onEnter()
	{
		ConnectionAccumulatorHelper.getInstance(cm().getAppContext()).onMdsExitState();
		broadcast(EnumConnectionStatus.DISCONNECTED, 0, null);
		post(new DisconnectDoneEvent(mode(), network()));
	}
}
