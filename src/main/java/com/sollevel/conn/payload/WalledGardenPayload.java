package com.sollevel.conn.payload;

import com.sollevel.conn.BaseNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.util.AmIOnEntry;

import java.util.ArrayList;

/**
 * A network that is associated but gives no internet; lostInternet tells a connection that had
 * internet and lost it.
 */
public class WalledGardenPayload extends ConnectivityPayload
{
	private final boolean mLostInternet;
	private ArrayList<AmIOnEntry> mAmIOnEntries;

	public WalledGardenPayload(boolean lostInternet, EnumConnectionMode connectionMode, BaseNetwork network)
	{
		super(connectionMode, network);
		mLostInternet = lostInternet;
	}

	public boolean isLostInternet()
	{
		return mLostInternet;
	}

	public ArrayList<AmIOnEntry> getAmIOnEntries()
	{
		return mAmIOnEntries;
	}

	public void setAmIOnEntries(ArrayList<AmIOnEntry> entries)
	{
		mAmIOnEntries = entries;
	}
}
