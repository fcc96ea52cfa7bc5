package com.sollevel.conn.payload;

import com.sollevel.conn.BaseNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.statemachine.OMPayload;

/**
 * The network and connection mode a connection-manager event is about.
 */
public class ConnectivityPayload extends OMPayload
{
	private final EnumConnectionMode mConnectionMode;
	private final BaseNetwork mNetwork;

	public ConnectivityPayload(EnumConnectionMode connectionMode, BaseNetwork network)
	{
		mConnectionMode = connectionMode;
		mNetwork = network;
	}

	public BaseNetwork getNetwork()
	{
		return mNetwork;
	}

	public EnumConnectionMode getConnectionMode()
	{
		return mConnectionMode;
	}
}
