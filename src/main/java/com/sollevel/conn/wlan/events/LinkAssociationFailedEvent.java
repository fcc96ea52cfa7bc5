package com.sollevel.conn.wlan.events;

import com.sollevel.conn.wlan.WiFiNetwork;

public class LinkAssociationFailedEvent extends WifiLinkEvent
{
	public LinkAssociationFailedEvent(WiFiNetwork network)
	{
		super("LinkAssociationFailedEvent", network);
	}
}
