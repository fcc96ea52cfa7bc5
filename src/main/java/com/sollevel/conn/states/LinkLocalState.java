package com.sollevel.conn.states;

import com.sollevel.conn.ConnectionManagerSM;

/** The link has only a self-assigned address; the ANY rows lead on (disconnect). */
public class LinkLocalState extends ConnState
{
	public LinkLocalState(ConnectionManagerSM owner)
	{
		super("LinkLocalState", owner);
	}
}
