package com.sollevel.cmpolicy;

import android.content.Context;

/**
 * The Wi-Fi session time limit. State is kept in static fields, as the policy manager makes a new
 * object for every call. No limit is set unless a policy gives one.
 */
public class WifiSessionLimit
{
	private static int sLimitMinutes;
	private static boolean sSessionEnded;
	private static boolean sSessionControlRunning;

	public void cancelAlert(Context context)
	{
		sSessionControlRunning = false;
	}

	public void setSessionEnded(boolean ended)
	{
		sSessionEnded = ended;
	}

	public boolean isTimeoutEnabled()
	{
		return sLimitMinutes > 0;
	}

	public boolean isSessionControlRunning()
	{
		return sSessionControlRunning;
	}

	public void setSessionControlRunning(boolean running)
	{
		sSessionControlRunning = running;
	}

	public void startControl(Context context)
	{
		sSessionControlRunning = true;
	}
}
