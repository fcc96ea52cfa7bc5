package com.sollevel.networksvc;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.cytaren.networkassess.NetworkAssessParams;
import com.sollevel.conn.mds.MdsNetwork;
import com.sollevel.conn.mds.MdsUtil;
import com.sollevel.conn.wlan.OMWifiManager;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMAvailableNetworksEvent;
import com.sollevel.events.OMThemisFindAPResponseEvent;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.themis.ThemisAPRequest;
import com.sollevel.themis.ThemisAPResponse;
import com.sollevel.themis.ThemisHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The registry of Wi-Fi networks the SDK knows (from scans and connections), one WiFiNetwork per
 * SSID and security, so every part of the SDK works on the same object.
 */
@SuppressWarnings("deprecation")
public class NetworkService
{
	private static NetworkService sInstance;

	private final Context mContext;
	private final Map<String, WiFiNetwork> mNetworks = new LinkedHashMap<String, WiFiNetwork>();
	private NetworkCollection mNetworkCollection = new NetworkCollection(new ActiveNetworkInfo(null), new ArrayList<WiFiNetwork>());
	private boolean mSuspended;
	private ThemisHandler mThemisHandler;
	private ThemisResponseReceiver mThemisResponseReceiver;
	/** Every BSSID scans showed for each SSID. */
	private final Map<String, LinkedHashSet<String>> mBssids = new HashMap<String, LinkedHashSet<String>>();
	/** Each access point scans showed, by SSID, security and BSSID, and those of the last scan. */
	private final Map<String, WiFiNetwork> mAccessPoints = new HashMap<String, WiFiNetwork>();
	private List<WiFiNetwork> mAccessPointsInRange = new ArrayList<WiFiNetwork>();
	private NetworkAssessHandler mAssessHandler;

	private NetworkService(Context context)
	{
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/** One instance per application (a new application context gets a new registry). */
	public static synchronized NetworkService getInstance(Context context)
	{
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (sInstance == null || sInstance.mContext != app)
		{
			if (sInstance != null)
				sInstance.stopThemis();
			sInstance = new NetworkService(app);
		}
		return sInstance;
	}

	private static String key(String ssid, String security)
	{
		return ssid + "|" + WiFiNetwork.android2ipassWifiEncryption(security);
	}

	/** The known network, or null. */
	public synchronized WiFiNetwork fetchNetwork(String ssid, String security)
	{
		return mNetworks.get(key(ssid, security));
	}

	/** The known network, added when it is new. */
	public synchronized WiFiNetwork getNetwork(String ssid, String security)
	{
		WiFiNetwork network = fetchNetwork(ssid, security);
		if (network == null)
		{
			network = new WiFiNetwork();
			network.mSsid = ssid;
			network.mSecurity = WiFiNetwork.android2ipassWifiEncryption(security);
			mNetworks.put(key(ssid, security), network);
		}
		return network;
	}

	/**
	 * Takes a scan's results in (each SSID's network gets the strongest BSSID's signal) and
	 * broadcasts the networks in range, each with its directory record; ignored while the client
	 * is suspended.
	 */
	public void updateScanResults(List<ScanResult> results)
	{
		ArrayList<WiFiNetwork> inRange = new ArrayList<WiFiNetwork>();
		synchronized (this)
		{
			if (results == null || mSuspended)
				return;
			mAccessPointsInRange = new ArrayList<WiFiNetwork>();
			for (ScanResult r : results)
			{
				if (r.SSID == null || r.SSID.length() == 0)
					continue;
				WiFiNetwork network = getNetwork(r.SSID, WiFiNetwork.android2ipassWifiEncryption(r.capabilities));
				if (!mBssids.containsKey(r.SSID))
					mBssids.put(r.SSID, new LinkedHashSet<String>());
				mBssids.get(r.SSID).add(r.BSSID);
				String apKey = key(r.SSID, network.mSecurity) + "|" + r.BSSID;
				if (!mAccessPoints.containsKey(apKey))
				{
					WiFiNetwork ap = new WiFiNetwork();
					ap.mSsid = r.SSID;
					ap.mSecurity = network.mSecurity;
					ap.setBssid(r.BSSID);
					mAccessPoints.put(apKey, ap);
				}
				WiFiNetwork ap = mAccessPoints.get(apKey);
				mAccessPointsInRange.add(ap);
				if (!inRange.contains(network))
				{
					inRange.add(network);
					network.loadDirectoryRecord(mContext);
					moveTo(network, ap);
					network.setSignal(r.level);
					network.mCapabilities = r.capabilities;
					network.mFrequency = r.frequency;
				}
				else if (r.level > network.mSignalLevel)
				{
					moveTo(network, ap);
					network.setSignal(r.level);
					network.mFrequency = r.frequency;
				}
			}
		}
		// Themis rates the networks the scan shows
		LinkedHashSet<String> ssids = new LinkedHashSet<String>();
		for (WiFiNetwork network : inRange)
			ssids.add(network.mSsid);
		ArrayList<OMNetwork> omNetworks = new ArrayList<OMNetwork>();
		for (String ssid : ssids)
			omNetworks.add(getOMNetwork(ssid));
		getThemisHandler().postProcessNetworks(omNetworks);
		WiFiNetwork active = getActiveNetwork();
		inRange.remove(active);
		NetworkCollection collection = new NetworkCollection(new ActiveNetworkInfo(active), inRange);
		synchronized (this)
		{
			mNetworkCollection = collection;
		}
		EventCenter.getInstance().broadcast(new OMAvailableNetworksEvent(OMAvailableNetworksEvent.EnumUpdateType.ScanCompleted,
				collection));
	}

	/**
	 * The network takes the access point's BSSID; moved from another access point, it also takes this one's
	 * Themis ranking status, so that an access point not rated yet is asked for.
	 */
	private static void moveTo(WiFiNetwork network, WiFiNetwork ap)
	{
		if (network.mStrippedBssid != null && !network.mStrippedBssid.equals(ap.mStrippedBssid))
			network.setThemisRankingStatus(ap.getThemisRankingStatus());
		network.setBssid(ap.getBSSID());
	}

	/** The networks of the last scan; none before the first. */
	public synchronized NetworkCollection getNetworkCollection()
	{
		return mNetworkCollection;
	}

	public synchronized void onSuspendState()
	{
		mSuspended = true;
	}

	public synchronized void onResumeState()
	{
		mSuspended = false;
	}

	/** The Themis module, started with the first scan; its answers go onto the networks. */
	private synchronized ThemisHandler getThemisHandler()
	{
		if (mThemisHandler == null)
		{
			mThemisHandler = new ThemisHandler(mContext);
			mThemisResponseReceiver = new ThemisResponseReceiver();
			EventCenter.getInstance().subscribe(OMThemisFindAPResponseEvent.class, mThemisResponseReceiver);
		}
		return mThemisHandler;
	}

	/** The Themis module of a registry that is replaced stops. */
	private synchronized void stopThemis()
	{
		if (mThemisHandler != null)
		{
			mThemisHandler.uninitialize();
			EventCenter.getInstance().unsubscribe(mThemisResponseReceiver);
		}
	}

	/**
	 * Puts each Themis answer on the networks of its SSID (ranking status 2) and new answers in
	 * Themis' cache; networks whose query failed can be asked for again (status -1).
	 */
	private class ThemisResponseReceiver extends OMEventReceiver<OMThemisFindAPResponseEvent>
	{
		@Override
		public void onEvent(OMThemisFindAPResponseEvent event)
		{
			if (event.getResponseCode() == 200 && event.getScanListResponse() != null)
			{
				for (ThemisAPResponse response : event.getScanListResponse())
				{
					OMNetwork omNetwork = getOMNetwork(response.mSSID);
					for (WiFiNetwork network : omNetwork != null ? omNetwork.getWifiNetworks() : new ArrayList<WiFiNetwork>())
					{
						network.setThemisNetworksResponse(mContext, response);
						network.setThemisRankingStatus(2);
						mThemisHandler.updateCache(network, response);
					}
					// and the access points the answer names, which the network of their SSID may stand for
					for (WiFiNetwork ap : getAccessPoints(response))
					{
						ap.setThemisNetworksResponse(mContext, response);
						ap.setThemisRankingStatus(2);
					}
				}
			}
			else if (event.getNetworkRequestList() != null)
			{
				for (ThemisAPRequest request : event.getNetworkRequestList())
					setThemisRankingStatus(request.mSsid, -1);
			}
		}
	}

	/**
	 * The networks of that SSID that scans showed, and the other access points of the SSID in the
	 * last scan, as one OMNetwork, or null when there is none.
	 */
	public synchronized OMNetwork getOMNetwork(String ssid)
	{
		List<WiFiNetwork> networks = new ArrayList<WiFiNetwork>();
		Set<String> bssids = new HashSet<String>();
		for (WiFiNetwork network : mNetworks.values())
			if (network.mSsid.equals(ssid) && network.mStrippedBssid != null && bssids.add(network.mStrippedBssid))
				networks.add(network);
		for (WiFiNetwork ap : mAccessPointsInRange)
			if (ap.mSsid.equals(ssid) && bssids.add(ap.mStrippedBssid))
				networks.add(ap);
		return networks.isEmpty() ? null : new OMNetwork(networks);
	}

	/** The access points scans showed whose SSID and BSSID the Themis answer names. */
	private synchronized List<WiFiNetwork> getAccessPoints(ThemisAPResponse response)
	{
		List<WiFiNetwork> aps = new ArrayList<WiFiNetwork>();
		for (WiFiNetwork ap : mAccessPoints.values())
			for (String bssid : response.mBSSIDList)
				if (ap.mSsid.equals(response.mSSID) && bssid.equalsIgnoreCase(ap.mStrippedBssid))
					aps.add(ap);
		return aps;
	}

	/** Every BSSID scans showed for the SSID. */
	public synchronized List<String> getAssociatedBSSIDs(String ssid)
	{
		return mBssids.containsKey(ssid) ? new ArrayList<String>(mBssids.get(ssid)) : new ArrayList<String>();
	}

	/** The SSID's networks and its access points of the last scan, those a query names, take the status. */
	public synchronized void setThemisRankingStatus(String ssid, int status)
	{
		for (WiFiNetwork network : mNetworks.values())
			if (network.mSsid.equals(ssid))
				network.setThemisRankingStatus(status);
		for (WiFiNetwork ap : mAccessPointsInRange)
			if (ap.mSsid.equals(ssid))
				ap.setThemisRankingStatus(status);
	}

	public synchronized List<WiFiNetwork> getAllWiFiNetworks()
	{
		return new ArrayList<WiFiNetwork>(mNetworks.values());
	}

	/** The network the device is associated with now, or null. */
	public WiFiNetwork getActiveNetwork()
	{
		WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm.getConnectionInfo();
		if (info == null || info.getNetworkId() == -1)
			return null;
		String ssid = WiFiNetwork.stripSsidQuotes(info.getSSID());
		WifiConfiguration config = OMWifiManager.findConfiguration(wm.getConfiguredNetworks(), ssid);
		String security = config != null ? WiFiNetwork.getWifiConfigurationSecurity(config) : "Open";
		return getNetwork(ssid, security);
	}

	public MdsNetwork getMdsNetwork()
	{
		return MdsUtil.isMdsConnected(mContext) ? new MdsNetwork(mContext, "MOBILE") : null;
	}

	/** Assesses the network on the caller's thread; a network that cannot be assessed gets plain inputs. */
	public void assessNetworkSync(WiFiNetwork network)
	{
		synchronized (this)
		{
			if (mAssessHandler == null)
				mAssessHandler = new NetworkAssessHandler(mContext);
		}
		mAssessHandler.assessNetwork(network);
		if (network.getAssessmentParams() != null)
			return;
		NetworkAssessParams params = new NetworkAssessParams();
		params.networkName = network.mSsid;
		network.setAssessmentParams(params);
	}

	/** Gives the network Themis' cached answer for it, when there is one. */
	public void updateThemisResponseFromCache(WiFiNetwork network)
	{
		getThemisHandler().updateThemisResponseFromCache(network);
	}
}
