package com.sollevel.conn.states;

import com.sollevel.accumulator.OMLeafAccumulator;
import com.sollevel.conn.payload.LoginResultPayload;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.conn.ConnectionManagerSM;


public class WifiConnectedState extends ConnState
{
	public WifiConnectedState(ConnectionManagerSM owner)
	{
		super("WifiConnectedState", owner);
	}

	@Override
	public void onEnter()
	{
		int code = getPayload() instanceof LoginResultPayload ? ((LoginResultPayload) getPayload()).getLoginResult() : 0;
		// the attempt ends here: its status code and end time, as a cancelled attempt records them
		getAccumulator().addLeafAccumulator(new OMLeafAccumulator("connectionStatusCode", String.valueOf(code)));
		getAccumulator().addLeafAccumulator(new OMLeafAccumulator("ConnectionEndTimeMillis", Long.toString(System.currentTimeMillis())));
		broadcast(EnumConnectionStatus.CONNECTED, code, null);
		WiFiNetwork network = wifiNetwork();
		if (network != null)
			Log.collectLog(network.getSSID(), network.getBSSID(), getAccumulator(), EnumConnectionStatus.CONNECTED,
					network.isIpassIdentifiedNetwork() && getAccumulator() != null, code);
	}
}
