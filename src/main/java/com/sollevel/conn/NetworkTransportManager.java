/*
 * Supplies the do-nothing transport manager that NetworkTransportHelper picks below SDK 21: it
 * keeps no state, ignores the ConnectivityManager, and answers every call with NOT_REQUESTED,
 * false or null.
 */
package com.sollevel.conn;

import android.annotation.SuppressLint;
import android.net.ConnectivityManager;
import android.net.Network;

import com.sollevel.conn.NetworkTransportHelper.NetworkTransportStatusCode;
import com.sollevel.constants.EnumTransportNetwork;

@SuppressLint("NewApi")
public class NetworkTransportManager implements NetworkTransportHelper.INetworkTransportManager
{
	protected static String TAG = "OM.NetworkTransportManager";

	/**
	 * Network transport manager for lower than API-21 
	 * @param connectivityManager
	 */
	NetworkTransportManager(ConnectivityManager connectivityManager)
	{
	}

	@Override
	public NetworkTransportStatusCode requestNetwork(EnumTransportNetwork transportMedia)
	{
		return NetworkTransportStatusCode.NOT_REQUESTED;
	}

	@Override
	public boolean releaseNetwork()
	{
		// False here, and from evaluate below, tells callers that nothing was done.
		return false;
	}

	@Override
	public Network getTransportNetwork()
	{
		return null;
	}

	@Override
	public boolean evaluate(boolean hasConnectivity)
	{
		return false;
	}
}
