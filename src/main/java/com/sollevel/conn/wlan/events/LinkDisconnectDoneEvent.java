package com.sollevel.conn.wlan.events;

import com.sollevel.statemachine.StateMachineEvent;

/**
 * Posted by the link-disconnected state to bring the Wi-Fi state machine back to idle.
 */
public class LinkDisconnectDoneEvent extends StateMachineEvent
{
	public LinkDisconnectDoneEvent()
	{
		super("LinkDisconnectDoneEvent");
	}
}
