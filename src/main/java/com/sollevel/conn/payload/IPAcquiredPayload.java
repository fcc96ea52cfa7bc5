package com.sollevel.conn.payload;

import com.sollevel.conn.wlan.OMDhcpInfo;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.data.InflightUrlMap;

/**
 * The address the network gave, and the in-flight URLs configured for it.
 */
public class IPAcquiredPayload extends ConnectivityPayload
{
	private final String mClientIp;
	private final OMDhcpInfo mDhcpInfo;
	private InflightUrlMap mInflightUrlMap;

	public IPAcquiredPayload(EnumConnectionMode connectionMode, WiFiNetwork network, String clientIp, OMDhcpInfo dhcpInfo)
	{
		super(connectionMode, network);
		mClientIp = clientIp;
		mDhcpInfo = dhcpInfo;
	}

	public String getClientIp()
	{
		return mClientIp;
	}

	public OMDhcpInfo getDhcpInfo()
	{
		return mDhcpInfo;
	}

	public InflightUrlMap getInflightUrlMap()
	{
		return mInflightUrlMap;
	}

	public void setInflightUrlMap(InflightUrlMap inflightUrlMap)
	{
		mInflightUrlMap = inflightUrlMap;
	}
}
