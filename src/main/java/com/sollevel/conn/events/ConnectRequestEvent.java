package com.sollevel.conn.events;

import com.sollevel.conn.Credentials;
import com.sollevel.conn.payload.ConnectRequestPayload;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.statemachine.StateMachineEvent;

public class ConnectRequestEvent extends StateMachineEvent
{
	public ConnectRequestEvent(EnumConnectionMode mode, WiFiNetwork network, Credentials credentials)
	{
		super("ConnectRequestEvent");
		mPayload = new ConnectRequestPayload(mode, network, credentials);
	}
}
