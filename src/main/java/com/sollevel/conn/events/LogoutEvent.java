package com.sollevel.conn.events;

import com.sollevel.conn.payload.LoginResultPayload;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumAuthenticationMethod;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.statemachine.StateMachineEvent;

public class LogoutEvent extends StateMachineEvent
{
	public LogoutEvent(EnumAuthenticationMethod authMethod, EnumConnectionMode mode, WiFiNetwork network)
	{
		super("LogoutEvent");
		mPayload = new LoginResultPayload(0, authMethod, mode, network);
	}
}
