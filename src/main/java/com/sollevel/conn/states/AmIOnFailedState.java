package com.sollevel.conn.states;

import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.conn.ConnectionManagerSM;

/** The am-I-on test found no internet; waits for a retry or a disconnect. */
public class AmIOnFailedState extends ConnState
{
	public AmIOnFailedState(ConnectionManagerSM owner)
	{
		super("AmIOnFailedState", owner);
	}

	@Override
	public void onEnter()
	{
		broadcast(EnumConnectionStatus.AMION_FAILED, 0, null);
	}
}
