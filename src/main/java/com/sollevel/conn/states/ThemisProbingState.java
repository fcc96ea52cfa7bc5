package com.sollevel.conn.states;

import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.wlan.WiFiNetwork;

/**
 * A Themis probe: the network to rate is joined; its link progress goes out as Themis probe
 * events. A user request aborts it.
 */
public class ThemisProbingState extends ConnState
{
	private boolean mShouldDisconnect = true;
	private boolean mAborting;

	public ThemisProbingState(ConnectionManagerSM owner)
	{
		super("ThemisProbingState", owner);
	}

	@Override
	public void onEnter()
	{
		mShouldDisconnect = true;
		mAborting = false;
		if (getProbingNetwork() != null)
			cm().getWifiSM().connect(getProbingNetwork(), null);
	}

	@Override
	public void onExit()
	{
		if (mShouldDisconnect && getProbingNetwork() != null)
			cm().getWifiSM().removeNetwork(getProbingNetwork());
	}

	public void shouldDisconnect(boolean disconnect)
	{
		mShouldDisconnect = disconnect;
	}

	public WiFiNetwork getProbingNetwork()
	{
		return wifiNetwork();
	}

	public void setAbortingThemisProbe()
	{
		mAborting = true;
	}
}
