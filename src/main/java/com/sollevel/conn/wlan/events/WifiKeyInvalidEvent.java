package com.sollevel.conn.wlan.events;

import com.sollevel.conn.wlan.WiFiNetwork;

public class WifiKeyInvalidEvent extends WifiLinkEvent
{
	public WifiKeyInvalidEvent(WiFiNetwork network)
	{
		super("WifiKeyInvalidEvent", network);
	}
}
