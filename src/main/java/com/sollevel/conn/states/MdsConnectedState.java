package com.sollevel.conn.states;

import com.sollevel.conn.util.ConnectionAccumulatorHelper;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.conn.ConnectionManagerSM;


public class MdsConnectedState extends ConnState
{
	public MdsConnectedState(ConnectionManagerSM owner)
	{
		super("MdsConnectedState", owner);
	}

	@Override
	public void onEnter()
	{
		ConnectionAccumulatorHelper.getInstance(cm().getAppContext()).onMdsConnectedState(getAccumulator());
		broadcast(EnumConnectionStatus.CONNECTED, 0, null);
	}
}
