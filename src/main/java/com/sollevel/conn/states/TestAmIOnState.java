package com.sollevel.conn.states;

import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.accumulator.OMLeafAccumulator;
import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.amion.TestAmIOn;
import com.sollevel.conn.events.AmIOnFailureEvent;
import com.sollevel.conn.events.PreAuthEvent;
import com.sollevel.conn.events.WalledGardenEvent;
import com.sollevel.conn.events.WifiConnectedEvent;
import com.sollevel.conn.payload.TestAmIOnPayload;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectSuccessReason;
import com.sollevel.constants.EnumConnectionStatus;

/**
 * Runs the am-I-on test (on its own thread): internet reached = connected (23000 for an open
 * network, 14407 for one that needs a login); a gateway in the way = pre-authentication for a
 * network the client logs in to, else walled garden; no answer = am-I-on failed. The test's start
 * and end times and its attempts go into the attempt's accumulator.
 */
public class TestAmIOnState extends ConnState
{
	public TestAmIOnState(ConnectionManagerSM owner)
	{
		super("TestAmIOnState", owner);
	}

	@Override
	public void onEnter()
	{
		final OMAccumulator acc = getAccumulator();
		acc.addLeafAccumulator(new OMLeafAccumulator("AmIOnStartMillis", Long.toString(System.currentTimeMillis())));
		broadcast(EnumConnectionStatus.CHECKING_CONNECTVITY, 0, null);
		final TestAmIOnPayload payload = (TestAmIOnPayload) getPayload();
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				TestAmIOn.INTERNET_STATUS status = TestAmIOn.test(payload.getAmIOnList(), acc);
				acc.addLeafAccumulator(new OMLeafAccumulator("AmIOnEndMillis", Long.toString(System.currentTimeMillis())));
				onResult(payload, status);
			}
		}, "TestAmIOnState").start();
	}

	private void onResult(TestAmIOnPayload payload, TestAmIOn.INTERNET_STATUS status)
	{
		WiFiNetwork network = (WiFiNetwork) payload.getNetwork();
		switch (status)
		{
		case CONNECTED:
			post(new WifiConnectedEvent(network.requiresAuthentication() ? 14407 : 23000, mode(), network.getAccessType(),
					network, EnumConnectSuccessReason.AM_I_ON));
			break;
		case WALLED_GARDEN:
			if (network.requiresAuthentication())
				post(new PreAuthEvent(mode(), network));
			else
				post(new WalledGardenEvent(false, mode(), network));
			break;
		default:
			post(new AmIOnFailureEvent(payload));
			break;
		}
	}
}
