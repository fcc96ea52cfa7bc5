package com.sollevel.conn.wlan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.fendatro.smartconnect.connection.ISMCNetworkConfigStore;
import com.sollevel.conn.Credentials;
import com.sollevel.conn.wlan.events.LinkAssociationFailedEvent;
import com.sollevel.conn.wlan.events.LinkConnectedEvent;
import com.sollevel.conn.wlan.events.LinkConnectingEvent;
import com.sollevel.conn.wlan.events.LinkDisconnectedEvent;
import com.sollevel.conn.wlan.events.LinkDisconnectingEvent;
import com.sollevel.conn.wlan.events.LinkInitiatedEvent;
import com.sollevel.conn.wlan.events.ObtainIPAddrEvent;
import com.sollevel.conn.wlan.events.WifiKeyInvalidEvent;
import com.sollevel.conn.wlan.events.WifiLinkEvent;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.util.StringUtil;

import java.util.List;

/**
 * The Wi-Fi layer over Android's WifiManager: configures and joins networks, and turns the OS's
 * network-state broadcasts into Wi-Fi link events. Nothing is reported before initialize().
 */
@SuppressWarnings("deprecation")
public class OMWifiManager
{
	private static final String TAG = "OM.OMWifiManager";

	public interface IWifiLinkNotification
	{
		void onWifiLinkNotification(WifiLinkEvent event);
	}

	/** A Wi-Fi lock whose acquire/release tell whether they changed anything. */
	public class Lock
	{
		private final WifiManager.WifiLock mLock;

		Lock(int mode, String tag)
		{
			mLock = mWifiManager.createWifiLock(mode, tag);
			mLock.setReferenceCounted(false);
		}

		public boolean acquire()
		{
			if (mLock.isHeld())
				return false;
			mLock.acquire();
			return true;
		}

		public boolean release()
		{
			if (!mLock.isHeld())
				return false;
			mLock.release();
			return true;
		}
	}

	private final Context mContext;
	private final WifiManager mWifiManager;
	private final IWifiLinkNotification mCallback;
	private ISMCNetworkConfigStore mNetworkConfigStore;
	private boolean mInitialized;
	/** The network of the link last reported connected: by the disconnect the OS has cleared its connection info. */
	private WiFiNetwork mConnectedNetwork;
	public final Lock mWifiFullPowerLock;
	public final Lock mWifiScanOnlyLock;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			onNetworkBroadcast(intent);
		}
	};

	public OMWifiManager(Context context, IWifiLinkNotification callback)
	{
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mCallback = callback;
		mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		mWifiFullPowerLock = new Lock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "OM.FullPower");
		mWifiScanOnlyLock = new Lock(WifiManager.WIFI_MODE_SCAN_ONLY, "OM.ScanOnly");
	}

	public void initialize()
	{
		if (!mInitialized)
		{
			IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
			mContext.registerReceiver(mReceiver, filter);
			mInitialized = true;
		}
	}

	public void uninitialize()
	{
		if (mInitialized)
		{
			mContext.unregisterReceiver(mReceiver);
			mInitialized = false;
		}
	}

	public void setNetworkConfigStore(ISMCNetworkConfigStore store)
	{
		mNetworkConfigStore = store;
	}

	/** The network of the current link, as far as the OS knows it. */
	private WiFiNetwork currentNetwork()
	{
		WifiInfo info = mWifiManager.getConnectionInfo();
		WiFiNetwork network = new WiFiNetwork();
		if (info != null)
		{
			network.mSsid = WiFiNetwork.stripSsidQuotes(info.getSSID());
			network.mBssid = info.getBSSID();
			network.mSignalLevel = info.getRssi();
			WifiConfiguration config = findWifiConfiguration(network);
			network.mSecurity = config != null ? WiFiNetwork.getWifiConfigurationSecurity(config) : "Open";
		}
		return network;
	}

	private void onNetworkBroadcast(Intent intent)
	{
		WiFiNetwork network = currentNetwork();
		WifiLinkEvent event = null;
		if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(intent.getAction()))
		{
			if (intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0) == WifiManager.ERROR_AUTHENTICATING)
				event = new WifiKeyInvalidEvent(network);
		}
		else
		{
			NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			if (info != null)
			{
				switch (info.getDetailedState())
				{
				case SCANNING:
				case CONNECTING:
				case AUTHENTICATING:
					event = new LinkConnectingEvent(network);
					break;
				case OBTAINING_IPADDR:
					event = new ObtainIPAddrEvent(network);
					break;
				case CONNECTED:
					event = new LinkConnectedEvent(mConnectedNetwork = network);
					break;
				case DISCONNECTING:
					event = new LinkDisconnectingEvent(network);
					break;
				case DISCONNECTED:
					event = new LinkDisconnectedEvent(mConnectedNetwork != null ? mConnectedNetwork : network);
					mConnectedNetwork = null;
					break;
				case FAILED:
				case BLOCKED:
					event = new LinkAssociationFailedEvent(network);
					break;
				default:
					break;
				}
			}
		}
		if (event != null)
			notifyLink(event);
	}

	private void notifyLink(WifiLinkEvent event)
	{
		if (mInitialized && mCallback != null)
		{
			Log.i(TAG, new Object[] {"link event ", event.getName()});
			mCallback.onWifiLinkNotification(event);
		}
	}

	private static String quoted(String s)
	{
		return "\"" + s + "\"";
	}

	/** Adds (or updates) the network's configuration, then joins it. */
	public void connect(WiFiNetwork network, Credentials creds)
	{
		WifiConfiguration config = findWifiConfiguration(network);
		int id;
		if (config == null)
		{
			config = new WifiConfiguration();
			config.SSID = quoted(network.mSsid);
			if (network.supportsEap())
			{
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
				setEnterpriseLogin(config, network, creds);
			}
			else if (network.requiresPsk())
			{
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
				config.preSharedKey = quoted(network.getWifiKey());
			}
			else
			{
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			}
			id = mWifiManager.addNetwork(config);
		}
		else
		{
			id = config.networkId;
		}
		notifyLink(new LinkInitiatedEvent(network));
		if (id == -1 || !mWifiManager.enableNetwork(id, true) || !mWifiManager.reconnect())
		{
			notifyLink(new LinkAssociationFailedEvent(network));
		}
	}

	/**
	 * The enterprise login of an EAP network: the user's identity ("user@domain") and password,
	 * with the EAP method of the network's record (PEAP when it names none). The fields are set
	 * through EapApi where the platform still has them (before API 18), else through the
	 * configuration's WifiEnterpriseConfig.
	 */
	private static void setEnterpriseLogin(WifiConfiguration config, WiFiNetwork network, Credentials creds)
	{
		String identity = creds == null ? "" : StringUtil.isNullOrEmpty(creds.getDomain()) ? creds.getUserName()
				: creds.getUserName() + "@" + creds.getDomain();
		String password = creds == null ? null : creds.getPassword();
		String method = network.mNwRec != null && network.mNwRec.getEapConfig() != null
				? network.mNwRec.getEapConfig().getProtocol() : "PEAP";
		EapApi eap = EapApi.getInstance();
		if (eap.setEapAttr(EapApi.EAP, method, config) && eap.setEapAttr(EapApi.IDENTITY, identity, config)
				&& eap.setEapAttr(EapApi.PASSWORD, password, config))
			return;
		WifiEnterpriseConfig enterprise = new WifiEnterpriseConfig();
		enterprise.setEapMethod("TTLS".equalsIgnoreCase(method) ? WifiEnterpriseConfig.Eap.TTLS : WifiEnterpriseConfig.Eap.PEAP);
		enterprise.setIdentity(identity);
		enterprise.setPassword(password);
		config.enterpriseConfig = enterprise;
	}

	public boolean removeNetworkConfig(WiFiNetwork network)
	{
		WifiConfiguration config = findWifiConfiguration(network);
		return config != null && mWifiManager.removeNetwork(config.networkId);
	}

	public boolean removeActiveNetworkConfig()
	{
		WifiInfo info = mWifiManager.getConnectionInfo();
		return info != null && info.getNetworkId() != -1 && mWifiManager.removeNetwork(info.getNetworkId());
	}

	public void disableNetwork(WiFiNetwork network)
	{
		WifiConfiguration config = findWifiConfiguration(network);
		if (config != null)
			mWifiManager.disableNetwork(config.networkId);
	}

	public boolean disconnect()
	{
		return mWifiManager.disconnect();
	}

	public int getWifiState()
	{
		return mWifiManager.getWifiState();
	}

	public DhcpInfo getDhcpInfo()
	{
		return mWifiManager.getDhcpInfo();
	}

	public WifiInfo getConnectionInfo()
	{
		return mWifiManager.getConnectionInfo();
	}

	public List<WifiConfiguration> getConfiguredAccessPt()
	{
		return mWifiManager.getConfiguredNetworks();
	}

	public WifiConfiguration findWifiConfiguration(WiFiNetwork network)
	{
		return network != null ? findConfiguration(getConfiguredAccessPt(), network.mSsid) : null;
	}

	/** The OS configuration of that (unquoted) SSID in the list, or null. */
	public static WifiConfiguration findConfiguration(List<WifiConfiguration> configs, String ssid)
	{
		if (configs != null && ssid != null)
		{
			for (WifiConfiguration config : configs)
			{
				if (config != null && ssid.equals(WiFiNetwork.stripSsidQuotes(config.SSID)))
					return config;
			}
		}
		return null;
	}

	public int calculateSignalLevel(int rssi, int numLevels)
	{
		return WifiManager.calculateSignalLevel(rssi, numLevels);
	}

	/** Removes the network's configuration: always when forced, else only a removable one. */
	public boolean delete(WiFiNetwork network, boolean forceRemove)
	{
		WifiConfiguration config = findWifiConfiguration(network);
		return config != null && (forceRemove || network.removeConfig() || !network.hasSecurity())
				&& mWifiManager.removeNetwork(config.networkId);
	}

	public void delete(WifiConfiguration config, boolean forceRemove)
	{
		if (config != null)
			mWifiManager.removeNetwork(config.networkId);
	}

	public boolean isAssociated()
	{
		WifiInfo info = mWifiManager.getConnectionInfo();
		return info != null && info.getNetworkId() != -1;
	}

	public boolean isConnectedOrConnecting()
	{
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm != null ? cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) : null;
		return info != null && info.isConnectedOrConnecting();
	}

	/** Stores the network's key in its existing configuration. */
	public boolean updatekey(WiFiNetwork network)
	{
		WifiConfiguration config = findWifiConfiguration(network);
		if (config == null || network.getWifiKey() == null)
			return false;
		config.preSharedKey = quoted(network.getWifiKey());
		return mWifiManager.updateNetwork(config) != -1;
	}

	/** A key is at hand when the network carries one or the OS keeps a configuration for it. */
	public boolean isPskAvailable(WiFiNetwork network)
	{
		return (network.getWifiKey() != null && network.getWifiKey().length() > 0) || findWifiConfiguration(network) != null;
	}
}
