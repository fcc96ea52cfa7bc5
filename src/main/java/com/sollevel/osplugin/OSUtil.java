package com.sollevel.osplugin;

import android.net.ConnectivityManager;

/**
 * Names of the OS's network types, as NetworkUtil knows them.
 */
public class OSUtil
{
	@SuppressWarnings("deprecation")
	public static String getNetworkType(int type)
	{
		switch (type)
		{
		case ConnectivityManager.TYPE_WIFI:
			return "WIFI";
		case ConnectivityManager.TYPE_MOBILE:
		case ConnectivityManager.TYPE_MOBILE_DUN:
		case ConnectivityManager.TYPE_MOBILE_HIPRI:
			return "MOBILE";
		default:
			return "UNKNOWN";
		}
	}
}
