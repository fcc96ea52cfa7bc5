package com.sollevel.conn.states;

import com.sollevel.conn.AuthenticatorFactory;
import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.events.LoginFailedEvent;
import com.sollevel.conn.payload.LoginResultPayload;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionStatus;

/**
 * Logs in through the authenticator of the network's access type. No gateway authenticator is
 * part of this build, so the login fails.
 */
public class LoggingInState extends ConnState
{
	public LoggingInState(ConnectionManagerSM owner)
	{
		super("LoggingInState", owner);
	}

	@Override
	public void onEnter()
	{
		broadcast(EnumConnectionStatus.LOGGING_IN, 0, null);
		WiFiNetwork network = wifiNetwork();
		cm().updateSessionId(network.getCurrentAuthRecord());
		if (AuthenticatorFactory.getAuthenticator(network.getAccessType(), cm().getAppContext()) == null)
			post(new LoginFailedEvent(new LoginResultPayload(0, network.getAccessType(), mode(), network)));
	}
}
