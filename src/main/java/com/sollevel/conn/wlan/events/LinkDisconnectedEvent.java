package com.sollevel.conn.wlan.events;

import com.sollevel.conn.wlan.WiFiNetwork;

public class LinkDisconnectedEvent extends WifiLinkEvent
{
	public LinkDisconnectedEvent(WiFiNetwork network)
	{
		super("LinkDisconnectedEvent", network);
	}
}
