package com.sollevel.conn.wlan.events;

import com.sollevel.conn.wlan.WiFiNetwork;

public class LinkConnectedEvent extends WifiLinkEvent
{
	public LinkConnectedEvent(WiFiNetwork network)
	{
		super("LinkConnectedEvent", network);
	}
}
