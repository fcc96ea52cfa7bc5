package com.sollevel.conn.states;

import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.payload.ConnectRequestPayload;
import com.sollevel.conn.util.ConnectionAccumulatorHelper;
import com.sollevel.constants.EnumConnectionStatus;

/**
 * A connection is being made: for a connect request the Wi-Fi layer is told to join the network;
 * a link the OS started is only followed. Link events lead on.
 */
public class ConnectingState extends ConnState
{
	public ConnectingState(ConnectionManagerSM owner)
	{
		super("ConnectingState", owner);
	}

	@Override
	public void onEnter()
	{
		if (getPayload() instanceof ConnectRequestPayload)
		{
			ConnectRequestPayload request = (ConnectRequestPayload) getPayload();
			ConnectionAccumulatorHelper.getInstance(cm().getAppContext()).onConnectingState(getAccumulator());
			broadcast(EnumConnectionStatus.CONNECTING, 0, null);
			cm().getWifiSM().connect(wifiNetwork(), request.getCredentials());
		}
	}
}
