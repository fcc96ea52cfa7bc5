package com.sollevel.conn.wlan.events;

import com.sollevel.conn.wlan.WiFiNetwork;

public class LinkAuthenticationFailed extends WifiLinkEvent
{
	public LinkAuthenticationFailed(WiFiNetwork network)
	{
		super("LinkAuthenticationFailed", network);
	}
}
