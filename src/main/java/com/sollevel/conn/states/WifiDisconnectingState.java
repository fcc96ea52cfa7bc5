package com.sollevel.conn.states;

import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.events.WifiDisconnectedEvent;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.conn.wlan.WifiStateMachine;
import com.sollevel.constants.EnumConnectionStatus;

/**
 * Drops the link: the network's configuration is removed where allowed, else the link is only
 * disconnected. The link-down event leads on; when it does not come within the state's timeout
 * the link is taken as down.
 */
public class WifiDisconnectingState extends ConnState
{
	public WifiDisconnectingState(ConnectionManagerSM owner)
	{
		super("WifiDisconnectingState", owner);
	}

	@Override
	public void onEnter()
	{
		broadcast(EnumConnectionStatus.DISCONNECTING, 0, null);
		WiFiNetwork network = wifiNetwork();
		if (network != null && cm().removeNetworkConfigAllowed(network))
			cm().getWifiSM().removeNetwork(network);
		else
			cm().getWifiSM().disconnect();
		cm().getWifiSM().releaseLock(WifiStateMachine.WifiLock.WIFI_FULLPOWER_LOCK);
	}

	@Override
	public void onTimeout()
	{
		post(new WifiDisconnectedEvent(wifiNetwork(), mode()));
	}
}
