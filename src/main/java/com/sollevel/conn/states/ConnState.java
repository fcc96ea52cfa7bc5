package com.sollevel.conn.states;

import com.sollevel.conn.BaseNetwork;
import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.payload.ConnectivityPayload;
import com.sollevel.conn.util.ConnectionAccumulatorHelper;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMConnectionEvent;
import com.sollevel.statemachine.AbstractState;
import com.sollevel.statemachine.StateMachineEvent;

/**
 * Shared shape of the connection manager's states: the payload's network and mode, progress
 * broadcasts and posting the next event with the attempt's accumulator.
 */
abstract class ConnState extends AbstractState
{
	ConnState(String name, ConnectionManagerSM owner)
	{
		super(name, owner);
	}

	ConnectionManagerSM cm()
	{
		return (ConnectionManagerSM) getStateMachine();
	}

	ConnectivityPayload payload()
	{
		return getPayload() instanceof ConnectivityPayload ? (ConnectivityPayload) getPayload() : null;
	}

	BaseNetwork network()
	{
		return payload() != null ? payload().getNetwork() : null;
	}

	WiFiNetwork wifiNetwork()
	{
		return network() instanceof WiFiNetwork ? (WiFiNetwork) network() : null;
	}

	EnumConnectionMode mode()
	{
		return cm().getConnectMode();
	}

	void broadcast(EnumConnectionStatus status, int statusCode, Object extras)
	{
		BaseNetwork network = network();
		if (network instanceof WiFiNetwork)
			((WiFiNetwork) network).setConnectionStatus(status);
		OMConnectionEvent evt = new OMConnectionEvent(status, network, mode(), statusCode,
				ConnectionAccumulatorHelper.getInstance(cm().getAppContext()).getActiveAccumulator(),
				cm().getCurrentSessionId(), extras);
		EventCenter.getInstance().broadcastOnMainThread(evt);
	}

	void post(StateMachineEvent evt)
	{
		evt.setAccumulator(getAccumulator());
		cm().postEvent(evt);
	}
}
