package com.sollevel.conn.mds;

import android.content.Context;

import com.sollevel.conn.BaseNetwork;
import com.sollevel.constants.EnumOMNetworkType;

/**
 * The mobile data network, by the OS's type name.
 */
public class MdsNetwork extends BaseNetwork
{
	private final String mNetworkTypeName;

	public MdsNetwork(Context context, String networkType)
	{
		mNetworkTypeName = networkType;
	}

	@Override
	public EnumOMNetworkType getNetworkType()
	{
		return EnumOMNetworkType.MDS;
	}

	@Override
	public String toString()
	{
		return "MdsNetwork " + mNetworkTypeName;
	}
}
