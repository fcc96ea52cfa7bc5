package com.sollevel.conn.wlan.states;

import com.sollevel.conn.wlan.WifiStateMachine;
import com.sollevel.statemachine.AbstractState;

public class LinkConnectingState extends AbstractState
{
	public LinkConnectingState(WifiStateMachine owner)
	{
		super("LinkConnectingState", owner);
	}
}
