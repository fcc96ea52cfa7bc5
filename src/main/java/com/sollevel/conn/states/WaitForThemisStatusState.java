package com.sollevel.conn.states;

import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.events.LoginEvent;
import com.sollevel.conn.events.WalledGardenEvent;
import com.sollevel.conn.payload.LoginPayload;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMFindThemisStatusEvent;
import com.sollevel.events.OMFindThemisStatusResultEvent;
import com.sollevel.receiver.OMEventReceiver;

/**
 * Before a login, asks Themis for the network's status (OMFindThemisStatusEvent) and waits for the
 * answer, at most the state's timeout. A network Themis rates, or one of the directory, is logged
 * in to; any other is left behind its gateway (walled garden).
 */
public class WaitForThemisStatusState extends ConnState
{
	private boolean mDone;

	private final OMEventReceiver<OMFindThemisStatusResultEvent> mResultReceiver = new OMEventReceiver<OMFindThemisStatusResultEvent>()
	{
		@Override
		public void onEvent(OMFindThemisStatusResultEvent event)
		{
			if (event.getNetwork() == wifiNetwork())
				proceed(event.isFound());
		}
	};

	public WaitForThemisStatusState(ConnectionManagerSM owner)
	{
		super("WaitForThemisStatusState", owner);
	}

	@Override
	public void onEnter()
	{
		synchronized (this)
		{
			mDone = false;
		}
		EventCenter.getInstance().subscribe(OMFindThemisStatusResultEvent.class, mResultReceiver);
		EventCenter.getInstance().broadcast(new OMFindThemisStatusEvent(wifiNetwork()));
	}

	@Override
	public void onExit()
	{
		EventCenter.getInstance().unsubscribe(mResultReceiver);
	}

	@Override
	public void onTimeout()
	{
		proceed(false);
	}

	private void proceed(boolean themisStatusFound)
	{
		synchronized (this)
		{
			if (mDone)
				return;
			mDone = true;
		}
		WiFiNetwork network = wifiNetwork();
		if (themisStatusFound || network.isIpassIdentifiedNetwork())
			post(new LoginEvent((LoginPayload) getPayload()));
		else
			post(new WalledGardenEvent(false, mode(), network));
	}
}
