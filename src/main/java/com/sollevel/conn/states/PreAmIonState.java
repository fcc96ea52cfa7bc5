package com.sollevel.conn.states;

import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.events.TestAmIOnEvent;
import com.sollevel.conn.events.WalledGardenEvent;
import com.sollevel.conn.payload.ServiceCheckPayload;
import com.sollevel.constants.EnumConnectionStatus;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks the network's service-status page (on its own thread): a 200 answer lets the am-I-on
 * test run; anything else means the network's service is not up (walled garden).
 */
public class PreAmIonState extends ConnState
{
	public PreAmIonState(ConnectionManagerSM owner)
	{
		super("PreAmIonState", owner);
	}

	@Override
	public void onEnter()
	{
		broadcast(EnumConnectionStatus.PRE_AMION, 0, null);
		final ServiceCheckPayload payload = (ServiceCheckPayload) getPayload();
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				boolean up = false;
				try
				{
					HttpURLConnection c = (HttpURLConnection) new URL(payload.getInflightUrlMap().getServiceStatusUrl()).openConnection();
					c.setInstanceFollowRedirects(false);
					c.setConnectTimeout(5000);
					c.setReadTimeout(5000);
					up = c.getResponseCode() == 200;
					c.disconnect();
				}
				catch (Exception e)
				{
					up = false;
				}
				if (up)
					post(new TestAmIOnEvent(payload.getAmIOnEntries(), mode(), wifiNetwork(), false));
				else
					post(new WalledGardenEvent(payload));
			}
		}, "PreAmIonState").start();
	}
}
