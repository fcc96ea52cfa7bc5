package com.sollevel.conn.events;

import com.sollevel.conn.payload.DisconnectPayload;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.statemachine.StateMachineEvent;

public class DisconnectRequestEvent extends StateMachineEvent
{
	public DisconnectRequestEvent(EnumConnectionMode mode, WiFiNetwork network)
	{
		super("DisconnectRequestEvent");
		mPayload = new DisconnectPayload(mode, network);
	}
}
