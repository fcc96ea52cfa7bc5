package com.sollevel.conn.states;

import com.sollevel.conn.ConnectionManagerSM;


public class ExitState extends ConnState
{
	public ExitState(ConnectionManagerSM owner)
	{
		super("ExitState", owner);
	}
}
