package com.sollevel.conn.wlan.events;

import com.sollevel.conn.wlan.WiFiNetwork;

public class LinkConnectingEvent extends WifiLinkEvent
{
	public LinkConnectingEvent(WiFiNetwork network)
	{
		super("LinkConnectingEvent", network);
	}
}
