package com.sollevel.conn.wlan.events;

import com.sollevel.conn.wlan.WiFiNetwork;

public class LinkDisconnectingEvent extends WifiLinkEvent
{
	public LinkDisconnectingEvent(WiFiNetwork network)
	{
		super("LinkDisconnectingEvent", network);
	}
}
