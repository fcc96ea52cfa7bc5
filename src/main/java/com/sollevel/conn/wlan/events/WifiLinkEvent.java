package com.sollevel.conn.wlan.events;

import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.conn.wlan.payload.WifiLinkPayload;
import com.sollevel.statemachine.StateMachineEvent;

/**
 * Base of the Wi-Fi link events; the payload is the network the link event is about.
 */
public class WifiLinkEvent extends StateMachineEvent
{
	public WifiLinkEvent(String name, WiFiNetwork network)
	{
		super(name);
		mPayload = new WifiLinkPayload(network);
	}
}
