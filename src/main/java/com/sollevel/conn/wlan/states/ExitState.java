package com.sollevel.conn.wlan.states;

import com.sollevel.conn.wlan.WifiStateMachine;
import com.sollevel.statemachine.AbstractState;

public class ExitState extends AbstractState
{
	public ExitState(WifiStateMachine owner)
	{
		super("ExitState", owner);
	}
}
