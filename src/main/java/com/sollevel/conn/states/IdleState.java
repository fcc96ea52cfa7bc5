package com.sollevel.conn.states;

import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.util.ConnectionAccumulatorHelper;

/**
 * Nothing connected: the last attempt's record is written out, then a parked request is replayed,
 * or else a mobile data connection is picked up.
 */
public class IdleState extends ConnState
{
	public IdleState(ConnectionManagerSM owner)
	{
		super("IdleState", owner);
	}

	@Override
	public void onEnter()
	{
		ConnectionAccumulatorHelper.getInstance(cm().getAppContext()).onIdleState();
		if (!cm().initiatePendingConnection())
			cm().checkAndNotifyMDSConnection();
	}
}
