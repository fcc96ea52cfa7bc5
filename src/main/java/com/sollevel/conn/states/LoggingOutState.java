package com.sollevel.conn.states;

import com.sollevel.auth.IAuthenticator;
import com.sollevel.conn.AuthenticatorFactory;
import com.sollevel.conn.events.LogoutCompleteEvent;
import com.sollevel.conn.payload.LoginResultPayload;
import com.sollevel.conn.ConnectionManagerSM;

/** Logs out through the authenticator of the access type, then the logout is complete. */
public class LoggingOutState extends ConnState
{
	public LoggingOutState(ConnectionManagerSM owner)
	{
		super("LoggingOutState", owner);
	}

	@Override
	public void onEnter()
	{
		IAuthenticator authenticator = AuthenticatorFactory.getAuthenticator(
				((LoginResultPayload) getPayload()).getAuthMethod(), cm().getAppContext());
		if (authenticator != null)
			authenticator.logout();
		post(new LogoutCompleteEvent(getPayload()));
	}
}
