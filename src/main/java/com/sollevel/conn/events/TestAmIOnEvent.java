package com.sollevel.conn.events;

import com.sollevel.cmpolicy.TimeoutPolicy;
import com.sollevel.conn.payload.TestAmIOnPayload;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.statemachine.StateMachineEvent;
import com.sollevel.util.AmIOnEntry;

import java.util.ArrayList;

public class TestAmIOnEvent extends StateMachineEvent
{
	public TestAmIOnEvent(ArrayList<AmIOnEntry> amIOnList, EnumConnectionMode mode, WiFiNetwork network, boolean isRetry)
	{
		super("TestAmIOnEvent");
		mPayload = new TestAmIOnPayload(amIOnList, mode, network, isRetry);
	}

	public void setAutoRedirectEnabled(boolean enabled)
	{
		((TestAmIOnPayload) mPayload).setAutoRedirectEnabled(enabled);
	}

	public void setTimeoutPolicy(TimeoutPolicy.Timeout timeout)
	{
		((TestAmIOnPayload) mPayload).setTimeoutPolicy(timeout);
	}
}
