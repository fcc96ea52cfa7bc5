package com.sollevel.conn.wlan.states;

import com.sollevel.conn.wlan.WifiStateMachine;
import com.sollevel.statemachine.AbstractState;

public class ObtainingIPState extends AbstractState
{
	public ObtainingIPState(WifiStateMachine owner)
	{
		super("ObtainingIPState", owner);
	}
}
