package com.sollevel.conn;

import com.sollevel.constants.EnumOMNetworkType;

/**
 * A network the connection manager tracks: a Wi-Fi network or the mobile data network.
 */
public class BaseNetwork
{
	public EnumOMNetworkType getNetworkType()
	{
		return EnumOMNetworkType.Undefined;
	}
}
