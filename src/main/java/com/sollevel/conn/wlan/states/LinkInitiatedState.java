package com.sollevel.conn.wlan.states;

import com.sollevel.conn.wlan.WifiStateMachine;
import com.sollevel.statemachine.AbstractState;

public class LinkInitiatedState extends AbstractState
{
	public LinkInitiatedState(WifiStateMachine owner)
	{
		super("LinkInitiatedState", owner);
	}
}
