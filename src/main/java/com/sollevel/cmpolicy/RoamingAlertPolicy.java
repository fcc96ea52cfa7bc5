package com.sollevel.cmpolicy;

import android.content.Context;

import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.events.OMPreConnectEvent;
import com.sollevel.events.OMPreLoginEvent;
import com.sollevel.uicallbacks.ICMPolicyAlertCallback;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Roaming alerts before a connection to a roaming network. Networks are roaming only when the
 * policy files name them ({@code <Roaming ssid="RoamNet"/>}); a connection to any other network
 * proceeds at once. The alert goes to the policy's callback, which goes on through the proceed
 * callback it is handed; the network then counts as alerted (a connection the OS made clears that).
 */
public class RoamingAlertPolicy
{
	public interface IProceedConnectionCallback
	{
		void proceedConnect(WiFiNetwork network, EnumConnectionMode mode);
	}

	private final Set<String> mRoamingNetworks = new HashSet<String>();
	private ICMPolicyAlertCallback mCallback;

	public void initialize(Context context, ICMPolicyAlertCallback callback)
	{
		mCallback = callback;
		mRoamingNetworks.clear();
		for (Map<String, String> rule : new PolicyEntries(context, "Roaming").all())
			mRoamingNetworks.add(rule.get("ssid"));
	}

	public boolean isRoaming(WiFiNetwork network)
	{
		return network != null && mRoamingNetworks.contains(network.mSsid);
	}

	/** True when the connection may go ahead now. */
	public boolean processPreconnectEvent(OMPreConnectEvent event, IProceedConnectionCallback callback)
	{
		WiFiNetwork network = event.getWifiNetwork();
		if (!isRoaming(network) || network.isRoamingAlertShown())
			return true;
		network.setRoamingAlertShown(true);
		mCallback.showRoamingAlert(network, event.getConnectionMode(), callback);
		return false;
	}

	public void processPreloginEvent(OMPreLoginEvent event)
	{
	}
}
