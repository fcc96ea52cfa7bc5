package com.sollevel.conn.wlan.payload;

import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.statemachine.OMPayload;

/**
 * The network a Wi-Fi link event is about.
 */
public class WifiLinkPayload extends OMPayload
{
	private final WiFiNetwork mWifiNetwork;

	public WifiLinkPayload(WiFiNetwork network)
	{
		mWifiNetwork = network;
	}

	public WiFiNetwork getWifiNetwork()
	{
		return mWifiNetwork;
	}
}
