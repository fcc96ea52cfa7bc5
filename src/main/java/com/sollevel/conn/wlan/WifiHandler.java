package com.sollevel.conn.wlan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.sollevel.constants.EnumConnectionState;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMConnectivityEvent;
import com.sollevel.events.wifi.OMActiveWiFiScanRequestEvent;
import com.sollevel.events.wifi.OMWiFiRssiEvent;
import com.sollevel.events.wifi.OMWiFiStateChangeEvent;
import com.sollevel.networksvc.NetworkService;
import com.sollevel.osplugin.OSUtil;
import com.sollevel.receiver.OMEventReceiver;

import java.util.List;

/**
 * Periodic Wi-Fi scans: asks the OS for a scan every SCAN_PERIOD_MS while registered (and on an
 * OMActiveWiFiScanRequestEvent), and hands each result list to NetworkService; a non-persistent
 * scan stops after the first results. Also reports the radio state, the link's signal and the OS's
 * connectivity changes.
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

	private int mWifiState = WifiManager.WIFI_STATE_UNKNOWN;

	private final BroadcastReceiver mScanReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action))
			{
				int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
				EventCenter.getInstance().broadcast(new OMWiFiStateChangeEvent(mWifiState, state));
				mWifiState = state;
			}
			else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action))
			{
				onConnectivityChanged(intent);
			}
			else if (WifiManager.RSSI_CHANGED_ACTION.equals(action))
			{
				EventCenter.getInstance().broadcast(new OMWiFiRssiEvent(intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, -127)));
			}
			else
			{
				List<ScanResult> results = mWifiManager.getScanResults();
				NetworkService.getInstance(mContext).updateScanResults(results);
				if (!mPersistentScan)
					removeFutureWifiScans();
			}
		}
	};

	private final OMEventReceiver<OMActiveWiFiScanRequestEvent> mScanRequestReceiver = new OMEventReceiver<OMActiveWiFiScanRequestEvent>()
	{
		@Override
		public void onEvent(OMActiveWiFiScanRequestEvent event)
		{
			mHandler.removeCallbacks(mScan);
			mHandler.postDelayed(mScan, event.getDelay());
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
			IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			mContext.registerReceiver(mScanReceiver, filter);
			EventCenter.getInstance().subscribe(OMActiveWiFiScanRequestEvent.class, mScanRequestReceiver);
			mRegistered = true;
			startPeriodicWifiScan();
		}
	}

	public void unregisterEvent()
	{
		if (mRegistered)
		{
			mContext.unregisterReceiver(mScanReceiver);
			EventCenter.getInstance().unsubscribe(mScanRequestReceiver);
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

	/** Reports the OS's connectivity change of a network type (OMConnectivityEvent from the OS). */
	private void onConnectivityChanged(Intent intent)
	{
		NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
		if (info == null)
			return;
		EnumConnectionState state;
		switch (info.getState())
		{
		case CONNECTED:
			state = EnumConnectionState.CONNECTED;
			break;
		case CONNECTING:
			state = EnumConnectionState.CONNECTING;
			break;
		default:
			state = EnumConnectionState.DISCONNECTED;
			break;
		}
		EventCenter.getInstance().broadcast(new OMConnectivityEvent(OMConnectivityEvent.EventSource.OS,
				OSUtil.getNetworkType(info.getType()), state));
	}
}
