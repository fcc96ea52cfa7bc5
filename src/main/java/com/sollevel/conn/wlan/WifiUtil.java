package com.sollevel.conn.wlan;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Wi-Fi queries that need no state machine: radio state and the OS's saved configurations.
 */
@SuppressWarnings("deprecation")
public class WifiUtil
{
	private static WifiUtil sInstance;
	private final Context mContext;
	private final WifiManager mWifiManager;

	private WifiUtil(Context context)
	{
		mContext = context.getApplicationContext();
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/** One instance per application. */
	public static synchronized WifiUtil getInstance(Context context)
	{
		if (sInstance == null || sInstance.mContext != context.getApplicationContext())
			sInstance = new WifiUtil(context);
		return sInstance;
	}

	public boolean isConfigurationExists(WiFiNetwork network)
	{
		return network != null && OMWifiManager.findConfiguration(mWifiManager.getConfiguredNetworks(), network.mSsid) != null;
	}

	public int getWifiState()
	{
		return mWifiManager.getWifiState();
	}

	public boolean enableWiFi(boolean enabled)
	{
		return mWifiManager.setWifiEnabled(enabled);
	}

	/** True while Wi-Fi is associated with an access point. */
	public boolean isConnected()
	{
		android.net.wifi.WifiInfo info = mWifiManager.getConnectionInfo();
		return info != null && info.getNetworkId() != -1;
	}

	public String getMacAddress()
	{
		android.net.wifi.WifiInfo info = mWifiManager.getConnectionInfo();
		return info != null ? info.getMacAddress() : null;
	}
}
