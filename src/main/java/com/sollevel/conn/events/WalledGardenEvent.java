package com.sollevel.conn.events;

import com.sollevel.conn.payload.ConnectivityPayload;
import com.sollevel.conn.payload.WalledGardenPayload;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.statemachine.StateMachineEvent;

public class WalledGardenEvent extends StateMachineEvent
{
	public WalledGardenEvent(boolean lostInternet, EnumConnectionMode mode, WiFiNetwork network)
	{
		this(new WalledGardenPayload(lostInternet, mode, network));
	}

	/** For a service check (ServiceCheckPayload) that found the network walled. */
	public WalledGardenEvent(ConnectivityPayload payload)
	{
		super("WalledGardenEvent");
		mPayload = payload;
	}
}
