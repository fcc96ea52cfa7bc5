package com.sollevel.usage;

import android.content.Context;
import android.net.TrafficStats;

/**
 * Keeps the device's traffic totals as last read; updateTrafficStats reads them again.
 */
public class UsageHelper
{
	private static UsageHelper sInstance;
	private long mTxBytes;
	private long mRxBytes;

	public static synchronized UsageHelper getInstance(Context context)
	{
		if (sInstance == null)
			sInstance = new UsageHelper();
		return sInstance;
	}

	public synchronized void updateTrafficStats()
	{
		mTxBytes = TrafficStats.getTotalTxBytes();
		mRxBytes = TrafficStats.getTotalRxBytes();
	}
}
