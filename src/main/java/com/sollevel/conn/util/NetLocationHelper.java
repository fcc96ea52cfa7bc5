package com.sollevel.conn.util;

import android.content.Context;

/**
 * Ties network events to the device's location; no location source is attached in this build.
 */
public class NetLocationHelper
{
	public NetLocationHelper(Context context)
	{
	}

	public void unregisterEvents()
	{
	}
}
