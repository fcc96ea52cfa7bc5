package com.sollevel.conn.states;

import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.events.ConnectionFailedEvent;
import com.sollevel.conn.events.WaitForThemisStatusEvent;
import com.sollevel.conn.payload.PreAuthActionPayload;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMPreLoginEvent;

/**
 * Before a login: the policies hear of it (OMPreLoginEvent); a network black-listed in
 * pre-authentication fails here, any other goes on towards the login.
 */
public class PreAuthState extends ConnState
{
	public PreAuthState(ConnectionManagerSM owner)
	{
		super("PreAuthState", owner);
	}

	@Override
	public void onEnter()
	{
		broadcast(EnumConnectionStatus.PRE_AUTH, 0, null);
		WiFiNetwork network = wifiNetwork();
		EventCenter.getInstance().broadcast(new OMPreLoginEvent(network));
		if (network.isBlackListedInPreAuth())
			post(new ConnectionFailedEvent(new PreAuthActionPayload(0, mode(), network)));
		else
			post(new WaitForThemisStatusEvent(getPayload()));
	}
}
