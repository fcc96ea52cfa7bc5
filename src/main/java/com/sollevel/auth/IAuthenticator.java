package com.sollevel.auth;

import com.sollevel.conn.payload.LoginPayload;
import com.sollevel.constants.EnumConnectionStatus;

/**
 * Logs in to and out of a network of one access type.
 */
public interface IAuthenticator
{
	/** Hears of the steps of a login that the connection reports, e.g. a captcha to solve. */
	interface IAuthListener
	{
		void onAuthStatus(EnumConnectionStatus status, AuthNotification notification);
	}

	/** Logs in to the payload's network (blocking); the result, 17050 for a login that succeeded. */
	AuthNotification login(LoginPayload payload, IAuthListener listener);

	/** Ends the session of the last login. */
	void logout();
}
