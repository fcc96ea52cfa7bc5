package com.sollevel.cmpolicy;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-network timeouts of the connection steps; a network without its own rule has none (the
 * step's default applies).
 */
public class TimeoutPolicy
{
	public enum Type
	{
		AM_I_ON, LOGIN
	}

	/** A timeout of one step, in seconds. */
	public static class Timeout
	{
		private final int mSeconds;

		public Timeout(int seconds)
		{
			mSeconds = seconds;
		}

		public int getSeconds()
		{
			return mSeconds;
		}
	}

	private final Map<String, Timeout> mTimeouts = new HashMap<String, Timeout>();

	public void initialize(Context context)
	{
		mTimeouts.clear();
	}

	public Timeout getTimeout(String networkName, Type type)
	{
		return mTimeouts.get(networkName + "|" + type);
	}
}
