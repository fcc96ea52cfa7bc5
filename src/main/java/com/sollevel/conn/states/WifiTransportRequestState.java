package com.sollevel.conn.states;

import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.NetworkTransportHelper;
import com.sollevel.conn.events.TestAmIOnEvent;
import com.sollevel.constants.EnumTransportNetwork;
import com.sollevel.data.Config;

/**
 * Asks the OS for the Wi-Fi network as the process's transport (it is bound when available), so
 * the am-I-on test and the login go over Wi-Fi; then the am-I-on test starts.
 */
public class WifiTransportRequestState extends ConnState
{
	public WifiTransportRequestState(ConnectionManagerSM owner)
	{
		super("WifiTransportRequestState", owner);
	}

	@Override
	public void onEnter()
	{
		NetworkTransportHelper.getInstance(cm().getAppContext()).requestNetwork(EnumTransportNetwork.TRANSPORT_NETWORK_WIFI);
		post(new TestAmIOnEvent(Config.getInstance(cm().getAppContext()).getAmIOnList(), mode(), wifiNetwork(), false));
	}
}
