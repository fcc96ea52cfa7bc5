package com.sollevel.auth;

/**
 * One way of logging in to a network (a directory auth record).
 */
public class AuthNetworkRecord
{
	private final boolean mThemisUserProbe;

	public AuthNetworkRecord(boolean themisUserProbe)
	{
		mThemisUserProbe = themisUserProbe;
	}

	public boolean isThemisUserProbe()
	{
		return mThemisUserProbe;
	}
}
