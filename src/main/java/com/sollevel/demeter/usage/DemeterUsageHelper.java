/*
 * Holds, in static fields, one device reading counter and one session accumulator for each network
 * type, and wires them together. initialize must run before any other call, since every method
 * dereferences these fields. A session starts with setWifiCounterStart or setCellCounterStart,
 * which read the device totals, zero the session and take those totals as the baseline. Each later
 * update rereads the totals and adds the growth since the previous read; the getters return the
 * session sums and, for cellular, the start and last-update times.
 */
package com.sollevel.demeter.usage;

import android.annotation.SuppressLint;
import android.content.Context;

@SuppressLint("StaticFieldLeak")
public class DemeterUsageHelper
{
	private static TrafficCounter mWifiTrafficCounter;
	private static TrafficCounter mCellTrafficCounter;
	private static WifiUsageCounter mWifiUsageCounter;
	private static CellUsageCounter mCellUsageCounter;

	public static void initialize(Context ctx)
	{
		mWifiTrafficCounter = new TrafficCounter();
		mCellTrafficCounter = new TrafficCounter();
		mWifiUsageCounter = new WifiUsageCounter(ctx);
		mCellUsageCounter = new CellUsageCounter(ctx);
	}

	public static void setWifiCounterStart()
	{
		mWifiUsageCounter.updateInitial();
		// Resetting must come before setLastCounters, because resetCounters zeroes the baseline;
		// in the other order the baseline would be lost and the first update would count nothing.
		mWifiTrafficCounter.resetCounters();
		mWifiTrafficCounter.setLastCounters(mWifiUsageCounter);
	}

	public static void updateWifiTrafficCounter()
	{
		mWifiUsageCounter.updateIncremental();
		mWifiTrafficCounter.incrementCounter(mWifiUsageCounter);
	}
	
	public static long getWifiSessionRx()
	{
		return mWifiTrafficCounter.getBytesRx();
	}

	public static long getWifiSessionTx()
	{
		return mWifiTrafficCounter.getBytesTx();
	}

	public static void setCellCounterStart()
	{
		mCellUsageCounter.updateInitial();
		mCellTrafficCounter.resetCounters();
		mCellTrafficCounter.setLastCounters(mCellUsageCounter);
	}

	public static void updateCellTrafficCounter()
	{
		mCellUsageCounter.updateIncremental();
		mCellTrafficCounter.incrementCounter(mCellUsageCounter);
	}

	public static long getCellStartTimeStamp()
	{
		return mCellTrafficCounter.getStartTimeStamp();
	}

	public static long getCellEndTimeStamp()
	{
		return mCellTrafficCounter.getEndTimeStamp();
	}

	public static long getCellBytesRx()
	{
		return mCellTrafficCounter.getBytesRx();
	}

	public static long getCellBytesTx()
	{
		return mCellTrafficCounter.getBytesTx();
	}
}
