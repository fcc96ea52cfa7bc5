package com.sollevel.conn.events;

import com.sollevel.conn.payload.DisconnectPayload;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.statemachine.StateMachineEvent;

public class CancelConnectionEvent extends StateMachineEvent
{
	public CancelConnectionEvent(EnumConnectionMode mode, WiFiNetwork network)
	{
		super("CancelConnectionEvent");
		mPayload = new DisconnectPayload(mode, network);
	}
}
