package com.sollevel.conn;

import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;

/**
 * A connection request parked until the current connection is done with.
 */
public class PendingConnectionRequest
{
	private final WiFiNetwork mNetwork;
	private final EnumConnectionMode mConnectionMode;

	public PendingConnectionRequest(WiFiNetwork network, EnumConnectionMode connectionMode)
	{
		mNetwork = network;
		mConnectionMode = connectionMode;
	}

	public WiFiNetwork getNetwork()
	{
		return mNetwork;
	}

	public EnumConnectionMode getConnectionMode()
	{
		return mConnectionMode;
	}

	@Override
	public String toString()
	{
		return "PendingConnectionRequest: " + (mNetwork != null ? mNetwork.mSsid : null) + " mode: " + mConnectionMode;
	}
}
