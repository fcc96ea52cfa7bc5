package com.sollevel.conn.wlan;

import com.sollevel.util.StringUtil;

/**
 * The DHCP lease of the Wi-Fi link (addresses as the OS gives them, in network byte order).
 */
public class OMDhcpInfo
{
	public final int dns1, dns2, gateway, ipAddress, leaseDuration, serverAddress;

	public OMDhcpInfo(int dns1, int dns2, int gateway, int ipAddress, int leaseDuration, int serverAddress)
	{
		this.dns1 = dns1;
		this.dns2 = dns2;
		this.gateway = gateway;
		this.ipAddress = ipAddress;
		this.leaseDuration = leaseDuration;
		this.serverAddress = serverAddress;
	}

	@Override
	public String toString()
	{
		return "ip " + StringUtil.ipAddressToString(ipAddress) + " gateway " + StringUtil.ipAddressToString(gateway)
				+ " dns " + StringUtil.ipAddressToString(dns1) + " " + StringUtil.ipAddressToString(dns2)
				+ " server " + StringUtil.ipAddressToString(serverAddress) + " lease " + leaseDuration;
	}
}
