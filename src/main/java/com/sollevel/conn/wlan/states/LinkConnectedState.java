package com.sollevel.conn.wlan.states;

import com.sollevel.conn.wlan.WifiStateMachine;
import com.sollevel.statemachine.AbstractState;

public class LinkConnectedState extends AbstractState
{
	public LinkConnectedState(WifiStateMachine owner)
	{
		super("LinkConnectedState", owner);
	}
}
