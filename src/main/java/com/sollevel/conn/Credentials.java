package com.sollevel.conn;

/**
 * The user's login credentials for a connection attempt.
 */
public class Credentials
{
	private final String mUserName;
	private final String mDomain;
	private final String mPassword;

	public Credentials(String userName, String domain, String password)
	{
		mUserName = userName;
		mDomain = domain;
		mPassword = password;
	}

	public String getUserName()
	{
		return mUserName;
	}

	public String getDomain()
	{
		return mDomain;
	}

	public String getPassword()
	{
		return mPassword;
	}
}
