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
 * proceeds at once.
 */
public class RoamingAlertPolicy
{
	public interface IProceedConnectionCallback
	{
		void proceedConnect(WiFiNetwork network, EnumConnectionMode mode);
	}

	private final Set<String> mRoamingNetworks = new HashSet<String>();

	public void initialize(Context context, ICMPolicyAlertCallback callback)
	{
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
		return !isRoaming(event.getWifiNetwork());
	}

	public void processPreloginEvent(OMPreLoginEvent event)
	{
	}
}
