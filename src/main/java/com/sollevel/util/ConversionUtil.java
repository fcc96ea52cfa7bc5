package com.sollevel.util;

/**
 * Unit conversions.
 */
public class ConversionUtil
{
	/** Wi-Fi signal in dBm to 0..100 %: -100 dBm and below is 0, -50 dBm and above is 100. */
	public static int convertWifiDbmToPercentage(int dbm)
	{
		if (dbm <= -100)
			return 0;
		if (dbm >= -50)
			return 100;
		return 2 * (dbm + 100);
	}
}
