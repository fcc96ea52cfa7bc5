package com.sollevel.conn.wlan.states;

import com.sollevel.conn.wlan.WifiStateMachine;
import com.sollevel.conn.wlan.events.LinkDisconnectDoneEvent;
import com.sollevel.statemachine.AbstractState;

/**
 * The link is down: the machine goes back to idle, ready for the next link.
 */
public class LinkDisconnectedState extends AbstractState
{
	public LinkDisconnectedState(WifiStateMachine owner)
	{
		super("LinkDisconnectedState", owner);
	}

	@Override
	public void onEnter()
	{
		getStateMachine().postEvent(new LinkDisconnectDoneEvent());
	}
}
