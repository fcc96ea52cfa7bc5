package com.sollevel.util;

/**
 * Battery state for the SDK's records. Nothing to set up before use in this build.
 */
public class BatteryUtil
{
	public static void init()
	{
	}
}
