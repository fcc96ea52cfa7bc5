package com.sollevel.conn.events;

import com.sollevel.conn.payload.ServiceCheckPayload;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.data.InflightUrlMap;
import com.sollevel.statemachine.StateMachineEvent;
import com.sollevel.util.AmIOnEntry;

import java.util.ArrayList;

public class PreAmIonEvent extends StateMachineEvent
{
	public PreAmIonEvent(EnumConnectionMode mode, WiFiNetwork network, InflightUrlMap inflightUrlMap)
	{
		super("PreAmIonEvent");
		mPayload = new ServiceCheckPayload(mode, network, inflightUrlMap);
	}

	public void setAmIOnConfig(ArrayList<AmIOnEntry> entries)
	{
		((ServiceCheckPayload) mPayload).setAmIOnEntries(entries);
	}
}
