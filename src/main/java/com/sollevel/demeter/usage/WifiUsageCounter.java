/*
 * Reads cumulative Wi-Fi byte counts into the inherited fields and records which Source supplied
 * them. On N and later, updateInitial tries NetworkStatsManager and falls back to TrafficStats.
 * From FROYO up to N it reads the wlan0 statistics files and falls back to TrafficStats if either
 * read fails. updateIncremental rereads only from the source chosen at start, and does nothing if
 * none was set.
 */
package com.sollevel.demeter.usage;

import android.annotation.TargetApi;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Build;

import com.fendatro.smartconnect.SolleVel;
import com.sollevel.jsonlog.activation.Log;
import com.sollevel.util.DeviceInfo;

class WifiUsageCounter extends UsageCounter
{

	private static final String TAG = "OM.Demeter.WifiUsageCounter";
	private static final String RX_FILE = "/sys/class/net/wlan0/statistics/rx_bytes";
	private static final String TX_FILE = "/sys/class/net/wlan0/statistics/tx_bytes";
	private final Context mContext;


	WifiUsageCounter(Context ctx) {
		mContext = ctx;
	}

	@Override
	public void updateInitial()
	{
		if (DeviceInfo.getAndroidSdkVersion() >= Build.VERSION_CODES.N) {
			if (!updateFromNetworkStatsManager())
				updateFromTrafficStats();
		} else if (DeviceInfo.getAndroidSdkVersion() >= Build.VERSION_CODES.FROYO) {
			updateFromInternalFile(true);
		}
	}

	@Override
	public void updateIncremental() {
		if (mSource != null) {
			switch(mSource) {
				case NETWORK_STATS:
					if (!updateFromNetworkStatsManager())
						Log.i(TAG, "Counter source has changed and this counter cannot be updated. Retaining old values");
					break;
				case TRAFFIC_STATS:
					updateFromTrafficStats();
					break;
				case INTERNAL_FILE:
					updateFromInternalFile(false);
					break;
			}
		}
	}

	/**
	 * On the initial read, a failed file read falls back to TrafficStats. On later reads it leaves
	 * the previous values and source untouched, so the session counter sees no growth rather than
	 * a jump between sources.
	 */
	private void updateFromInternalFile(boolean isInitialRead) {
		long rx = updateFromInternalFile(RX_FILE);
		long tx = updateFromInternalFile(TX_FILE);
		if (rx != -1 && tx != -1) {
			mBytesRx = rx;
			mBytesTx = tx;
			mSource = Source.INTERNAL_FILE;
		} else if (isInitialRead) {
			updateFromTrafficStats();
		}
	}

	/**
	 * getTotalRxBytes and getTotalTxBytes count every network interface, so this source includes
	 * traffic outside Wi-Fi as well.
	 */
	private void updateFromTrafficStats() {
		mBytesRx = TrafficStats.getTotalRxBytes();
		mBytesTx = TrafficStats.getTotalTxBytes();
		mSource = Source.TRAFFIC_STATS;
	}

	/**
	 * Needs both permissions and queries device Wi-Fi traffic from time 0 to now. Any exception
	 * returns false and leaves the fields as they were.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private boolean updateFromNetworkStatsManager() {
		if (SolleVel.getUsageTracker().hasNetworkStatsPermission(mContext)
				&& SolleVel.getUsageTracker().hasPhoneStatePermission(mContext)) {
			try {
				NetworkStatsManager networkStatsManager = (NetworkStatsManager) mContext.getSystemService(Context.NETWORK_STATS_SERVICE);
				NetworkStats.Bucket bucket = networkStatsManager.querySummaryForDevice(ConnectivityManager.TYPE_WIFI,
						"", 0, System.currentTimeMillis());
				mBytesRx = bucket.getRxBytes();
				mBytesTx = bucket.getTxBytes();
				mSource = Source.NETWORK_STATS;
				return true;
			} catch (Exception e) {
				return false;
			}
		} else {
			return false;
		}
	}
}
