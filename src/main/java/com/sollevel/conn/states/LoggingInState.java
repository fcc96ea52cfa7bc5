package com.sollevel.conn.states;

import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.accumulator.OMLeafAccumulator;
import com.sollevel.conn.AuthenticatorFactory;
import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.events.LoginFailedEvent;
import com.sollevel.conn.payload.LoginResultPayload;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionStatus;

/**
 * Logs in through the authenticator of the network's access type. No gateway authenticator is
 * part of this build, so the login fails. Each login is an entry of the attempt's "Authentication"
 * accumulator, with its start time and session id.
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
		OMAccumulator login = new OMAccumulator("Login");
		login.addLeafAccumulator(new OMLeafAccumulator("loginStartTimeMillis", Long.toString(System.currentTimeMillis())));
		login.addLeafAccumulator(new OMLeafAccumulator("sessionId", cm().updateSessionId(network.getCurrentAuthRecord())));
		if (!getAccumulator().hasChildAccumulator("Authentication"))
			getAccumulator().addAccumulator(new OMAccumulator("Authentication"));
		getAccumulator().getAccumulator("Authentication").addAccumulator(login);
		if (AuthenticatorFactory.getAuthenticator(network.getAccessType(), cm().getAppContext()) == null)
			post(new LoginFailedEvent(new LoginResultPayload(0, network.getAccessType(), mode(), network)));
	}
}
