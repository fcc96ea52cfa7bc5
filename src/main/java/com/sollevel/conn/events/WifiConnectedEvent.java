package com.sollevel.conn.events;

import com.sollevel.conn.payload.LoginResultPayload;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumAuthenticationMethod;
import com.sollevel.constants.EnumConnectSuccessReason;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.statemachine.StateMachineEvent;

/**
 * The network is connected with internet access; the payload's login result is the status code.
 */
public class WifiConnectedEvent extends StateMachineEvent
{
	public WifiConnectedEvent(int statusCode, EnumConnectionMode mode, EnumAuthenticationMethod authMethod,
			WiFiNetwork network, EnumConnectSuccessReason reason)
	{
		super("WifiConnectedEvent");
		mPayload = new LoginResultPayload(statusCode, authMethod, mode, network);
	}
}
