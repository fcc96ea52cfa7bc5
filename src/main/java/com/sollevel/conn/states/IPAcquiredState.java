package com.sollevel.conn.states;

import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.events.PreAmIonEvent;
import com.sollevel.conn.events.TestAmIOnEvent;
import com.sollevel.conn.events.WifiTransportRequestEvent;
import com.sollevel.conn.payload.IPAcquiredPayload;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.data.Config;
import com.sollevel.data.InflightUrlMap;
import com.sollevel.util.DeviceInfo;

/**
 * The link has an address: a network with a service-status page is checked there first;
 * otherwise the Wi-Fi transport is requested (API 21+) or the am-I-on test starts.
 */
public class IPAcquiredState extends ConnState
{
	public IPAcquiredState(ConnectionManagerSM owner)
	{
		super("IPAcquiredState", owner);
	}

	@Override
	public void onEnter()
	{
		broadcast(EnumConnectionStatus.RECEIVED_IP, 0, null);
		InflightUrlMap map = ((IPAcquiredPayload) getPayload()).getInflightUrlMap();
		if (map != null && map.getServiceStatusUrl() != null)
			post(new PreAmIonEvent(mode(), wifiNetwork(), map));
		else if (DeviceInfo.getAndroidSdkVersion() >= 21)
			post(new WifiTransportRequestEvent(getPayload()));
		else
			post(new TestAmIOnEvent(Config.getInstance(cm().getAppContext()).getAmIOnList(), mode(), wifiNetwork(), false));
	}
}
