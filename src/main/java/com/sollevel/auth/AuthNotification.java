package com.sollevel.auth;

/**
 * A result an authenticator reports, by response code.
 */
public class AuthNotification
{
	private final int mResponseCode;

	public AuthNotification(int responseCode)
	{
		mResponseCode = responseCode;
	}

	public int getResponseCode()
	{
		return mResponseCode;
	}
}
