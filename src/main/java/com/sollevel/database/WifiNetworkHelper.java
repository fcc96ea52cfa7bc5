package com.sollevel.database;

import android.content.Context;

/**
 * The hotspot database helper. No hotspot database is kept in this build, so suspending or
 * resuming has no instance to swap.
 */
public class WifiNetworkHelper
{
	public static void swapInstances(Context context)
	{
	}
}
