package com.sollevel.conn.payload;

import com.sollevel.conn.BaseNetwork;
import com.sollevel.constants.EnumConnectionMode;

/**
 * A connection stopped by the pre-authentication check, with the status code it gave.
 */
public class PreAuthActionPayload extends ConnectivityPayload
{
	private final int mStatusCode;

	public PreAuthActionPayload(int statusCode, EnumConnectionMode connectionMode, BaseNetwork network)
	{
		super(connectionMode, network);
		mStatusCode = statusCode;
	}

	public int getStatusCode()
	{
		return mStatusCode;
	}
}
