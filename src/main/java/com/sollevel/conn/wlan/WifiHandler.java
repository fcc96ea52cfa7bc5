package com.sollevel.conn.wlan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.sollevel.networksvc.NetworkService;

import java.util.List;

/**
 * Periodic Wi-Fi scans: asks the OS for a scan every SCAN_PERIOD_MS while registered, and hands
 * each result list to NetworkService. A non-persistent scan stops after the first results.
 */
@SuppressWarnings("deprecation")
public class WifiHandler
{
	static final long SCAN_PERIOD_MS = 60 * 1000;

	private final Context mContext;
	private final boolean mPersistentScan;
	private final WifiManager mWifiManager;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mRegistered;

	private final Runnable mScan = new Runnable()
	{
		@Override
		public void run()
		{
			mWifiManager.startScan();
			mHandler.postDelayed(this, SCAN_PERIOD_MS);
		}
	};

	private final BroadcastReceiver mScanReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			List<ScanResult> results = mWifiManager.getScanResults();
			NetworkService.getInstance(mContext).updateScanResults(results);
			if (!mPersistentScan)
				removeFutureWifiScans();
		}
	};

	public WifiHandler(Context context, boolean persistentScan)
	{
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mPersistentScan = persistentScan;
		mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
	}

	public void registerEvent()
	{
		if (!mRegistered)
		{
			mContext.registerReceiver(mScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
			mRegistered = true;
			startPeriodicWifiScan();
		}
	}

	public void unregisterEvent()
	{
		if (mRegistered)
		{
			mContext.unregisterReceiver(mScanReceiver);
			mRegistered = false;
		}
	}

	public void startPeriodicWifiScan()
	{
		removeFutureWifiScans();
		mHandler.post(mScan);
	}

	public void removeFutureWifiScans()
	{
		mHandler.removeCallbacks(mScan);
	}
}
