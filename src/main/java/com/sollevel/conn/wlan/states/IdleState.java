package com.sollevel.conn.wlan.states;

import com.sollevel.conn.wlan.WifiStateMachine;
import com.sollevel.statemachine.AbstractState;

public class IdleState extends AbstractState
{
	public IdleState(WifiStateMachine owner)
	{
		super("IdleState", owner);
	}
}
