package com.sollevel.conn.payload;

import com.sollevel.conn.BaseNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.data.InflightUrlMap;

/**
 * A network checked through its service-status URL before the am-I-on test; when the check
 * fails it is a walled garden (internet not lost: it never had it).
 */
public class ServiceCheckPayload extends WalledGardenPayload
{
	private final InflightUrlMap mInflightUrlMap;

	public ServiceCheckPayload(EnumConnectionMode connectionMode, BaseNetwork network, InflightUrlMap inflightUrlMap)
	{
		super(false, connectionMode, network);
		mInflightUrlMap = inflightUrlMap;
	}

	public InflightUrlMap getInflightUrlMap()
	{
		return mInflightUrlMap;
	}
}
