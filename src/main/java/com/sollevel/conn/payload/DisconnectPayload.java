package com.sollevel.conn.payload;

import com.sollevel.conn.BaseNetwork;
import com.sollevel.constants.EnumConnectionMode;

public class DisconnectPayload extends ConnectivityPayload
{
	public DisconnectPayload(EnumConnectionMode connectionMode, BaseNetwork network)
	{
		super(connectionMode, network);
	}
}
