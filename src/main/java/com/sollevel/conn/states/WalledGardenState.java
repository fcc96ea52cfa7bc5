package com.sollevel.conn.states;

import com.sollevel.conn.payload.WalledGardenPayload;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.conn.ConnectionManagerSM;

/** Associated behind a gateway that blocks the internet; the extras tell whether internet was lost. */
public class WalledGardenState extends ConnState
{
	public WalledGardenState(ConnectionManagerSM owner)
	{
		super("WalledGardenState", owner);
	}

	@Override
	public void onEnter()
	{
		boolean lostInternet = getPayload() instanceof WalledGardenPayload && ((WalledGardenPayload) getPayload()).isLostInternet();
		broadcast(EnumConnectionStatus.CONNECTED_WALLED, 0, Boolean.valueOf(lostInternet));
	}
}
