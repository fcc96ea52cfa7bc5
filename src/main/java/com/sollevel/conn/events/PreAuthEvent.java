package com.sollevel.conn.events;

import com.sollevel.conn.Credentials;
import com.sollevel.conn.payload.LoginPayload;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.statemachine.StateMachineEvent;
import com.sollevel.uicallbacks.INotificationsCallback;

public class PreAuthEvent extends StateMachineEvent
{
	public PreAuthEvent(EnumConnectionMode mode, WiFiNetwork network)
	{
		super("PreAuthEvent");
		mPayload = new LoginPayload(mode, network);
	}

	public void setCredentials(Credentials credentials)
	{
		((LoginPayload) mPayload).setCredentials(credentials);
	}

	public void setNotificationsCallback(INotificationsCallback callback)
	{
		((LoginPayload) mPayload).setNotificationsCallback(callback);
	}
}
