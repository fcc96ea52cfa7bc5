package com.sollevel.conn.events;

import com.sollevel.conn.payload.DisconnectPayload;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.statemachine.StateMachineEvent;

public class WifiDisconnectedEvent extends StateMachineEvent
{
	public WifiDisconnectedEvent(WiFiNetwork network, EnumConnectionMode mode)
	{
		super("WifiDisconnectedEvent");
		mPayload = new DisconnectPayload(mode, network);
	}
}
