package com.sollevel.conn.events;

import com.sollevel.conn.payload.IPAcquiredPayload;
import com.sollevel.conn.wlan.OMDhcpInfo;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.data.InflightUrlMap;
import com.sollevel.statemachine.StateMachineEvent;

public class IPAcquiredEvent extends StateMachineEvent
{
	public IPAcquiredEvent(EnumConnectionMode mode, WiFiNetwork network, String clientIp, OMDhcpInfo dhcpInfo)
	{
		super("IPAcquiredEvent");
		mPayload = new IPAcquiredPayload(mode, network, clientIp, dhcpInfo);
	}

	public void setInflightUrlMap(InflightUrlMap map)
	{
		((IPAcquiredPayload) mPayload).setInflightUrlMap(map);
	}
}
