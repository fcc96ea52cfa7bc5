package com.sollevel.conn.wlan.events;

import com.sollevel.conn.wlan.WiFiNetwork;

public class LinkAuthenticatingEvent extends WifiLinkEvent
{
	public LinkAuthenticatingEvent(WiFiNetwork network)
	{
		super("LinkAuthenticatingEvent", network);
	}
}
