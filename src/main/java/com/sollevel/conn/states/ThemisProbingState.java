package com.sollevel.conn.states;

import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMThemisProbeDoneEvent;

/**
 * A Themis probe: the network to rate is joined; its link progress goes out as Themis probe
 * events. It ends failed (the link failed) or aborted (a user request); OMThemisProbeDoneEvent
 * tells which.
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

	/** The probe ends: the probed network is dropped (unless a user request already did) and reported. */
	@Override
	public void onExit()
	{
		WiFiNetwork network = getProbingNetwork();
		if (network == null)
			return;
		if (mShouldDisconnect)
			cm().getWifiSM().removeNetwork(network);
		OMThemisProbeDoneEvent done = new OMThemisProbeDoneEvent(network, network.getAccessType(), getAccumulator(),
				cm().getCurrentSessionId());
		done.setCompletionType(mAborting ? OMThemisProbeDoneEvent.ProbeCompletionType.ABORTED
				: OMThemisProbeDoneEvent.ProbeCompletionType.FAILED);
		EventCenter.getInstance().broadcast(done);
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
