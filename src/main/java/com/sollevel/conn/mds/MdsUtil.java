package com.sollevel.conn.mds;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Mobile data state as the OS reports it.
 */
@SuppressWarnings("deprecation")
public class MdsUtil
{
	private static NetworkInfo mobileInfo(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm != null ? cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) : null;
	}

	public static boolean isMdsConnected(Context context)
	{
		NetworkInfo info = mobileInfo(context);
		return info != null && info.isConnected();
	}

	public static boolean isMdsRoaming(Context context)
	{
		NetworkInfo info = mobileInfo(context);
		return info != null && info.isRoaming();
	}

	/** The mobile network's radio technology as the OS names it, e.g. "LTE" or "HSPA". */
	public static String getDetailedNetworkClass(Context context)
	{
		NetworkInfo info = mobileInfo(context);
		return info != null ? info.getSubtypeName() : "";
	}
}
