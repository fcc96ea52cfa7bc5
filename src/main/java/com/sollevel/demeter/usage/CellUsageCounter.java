/*
 * Reads the device's cumulative mobile-data byte counts into the inherited mBytesRx and mBytesTx
 * fields and records which Source supplied them. updateInitial picks the source. On N and later it
 * tries NetworkStatsManager and falls back to the TrafficStats mobile counters; from FROYO up to N
 * it uses TrafficStats directly; below FROYO it reads nothing and mSource stays null.
 * updateIncremental then rereads only from the source chosen at start, so updateInitial must run
 * first.
 */
package com.sollevel.demeter.usage;

import android.annotation.TargetApi;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.fendatro.smartconnect.SolleVel;
import com.sollevel.jsonlog.activation.Log;
import com.sollevel.util.DeviceInfo;

class CellUsageCounter extends UsageCounter
{

	private static final String TAG = "OM.Demeter.CellUsageCounter";
	private final Context mContext;
	private static final String RX_FILE = "/sys/class/net/rmnet0/statistics/rx_bytes";
	private static final String TX_FILE = "/sys/class/net/rmnet0/statistics/tx_bytes";

	CellUsageCounter(Context ctx) {
		mContext = ctx;
	}

	@Override
	public void updateInitial()
	{
		if (DeviceInfo.getAndroidSdkVersion() >= Build.VERSION_CODES.N) {
			if (!updateFromNetworkStatsManager())
				updateFromTrafficStats();
		} else if (DeviceInfo.getAndroidSdkVersion() >= Build.VERSION_CODES.FROYO) {
			updateFromTrafficStats();
		}
	}

	@Override
	public void updateIncremental() {
		// A null source means updateInitial found none, so nothing is read and the counts stay as
		// they were.
		if (mSource != null) {
			switch(mSource) {
				case NETWORK_STATS:
					// If the query now fails, the counter does not switch to TrafficStats, so the
					// next delta in TrafficCounter never compares readings taken from two
					// different counters.
					if (!updateFromNetworkStatsManager())
						Log.i(TAG, "Counter source has changed and this counter cannot be updated. Retaining old values");
					break;
				case TRAFFIC_STATS:
					updateFromTrafficStats();
					break;
			}
		}
	}

	private void updateFromTrafficStats() {
		mBytesRx = TrafficStats.getMobileRxBytes();
		mBytesTx = TrafficStats.getMobileTxBytes();
		mSource = Source.TRAFFIC_STATS;
	}

	/**
	 * Returns true only when both the network-stats and phone-state permissions are held and the
	 * query succeeds. The query sums mobile traffic for the subscriber from time 0 to now; any
	 * exception yields false and leaves the fields unchanged.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private boolean updateFromNetworkStatsManager() {
		if (SolleVel.getUsageTracker().hasNetworkStatsPermission(mContext)) {
			boolean hasPhoneState = SolleVel.getUsageTracker().hasPhoneStatePermission(mContext);
			try {
				if (hasPhoneState) {
					NetworkStatsManager networkStatsManager = (NetworkStatsManager) mContext.getSystemService(Context.NETWORK_STATS_SERVICE);
					TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
					NetworkStats.Bucket bucket = networkStatsManager.querySummaryForDevice(ConnectivityManager.TYPE_MOBILE,
							((telephonyManager != null) ? telephonyManager.getSubscriberId() : ""), 0,
							System.currentTimeMillis());

					mBytesRx = bucket.getRxBytes();
					mBytesTx = bucket.getTxBytes();
					mSource = Source.NETWORK_STATS;
					return true;
				}
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}
}
