package com.sollevel.conn.wlan.states;

import com.sollevel.conn.wlan.WifiStateMachine;
import com.sollevel.conn.wlan.events.LinkDisconnectedEvent;
import com.sollevel.conn.wlan.payload.WifiLinkPayload;
import com.sollevel.statemachine.AbstractState;

/**
 * Waits for the link to drop; when the state's timeout expires first, the link is taken as
 * disconnected.
 */
public class LinkDisconnectingState extends AbstractState
{
	public LinkDisconnectingState(WifiStateMachine owner)
	{
		super("LinkDisconnectingState", owner);
	}

	@Override
	public void onTimeout()
	{
		if (getPayload() instanceof WifiLinkPayload)
		{
			getStateMachine().postEvent(new LinkDisconnectedEvent(((WifiLinkPayload) getPayload()).getWifiNetwork()));
		}
	}
}
