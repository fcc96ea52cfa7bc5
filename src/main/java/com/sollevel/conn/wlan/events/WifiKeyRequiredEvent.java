package com.sollevel.conn.wlan.events;

import com.sollevel.conn.wlan.WiFiNetwork;

public class WifiKeyRequiredEvent extends WifiLinkEvent
{
	public WifiKeyRequiredEvent(WiFiNetwork network)
	{
		super("WifiKeyRequiredEvent", network);
	}
}
