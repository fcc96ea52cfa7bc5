package com.sollevel.receiver;

import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMProvisionEvent;

/**
 * Hands every OMProvisionEvent to the registered callback.
 */
public class ProvisionReceiver extends OMEventReceiver<OMProvisionEvent>
{
	public interface Callback
	{
		void onProvisionCallback(OMProvisionEvent event);
	}

	private Callback mCallback;

	public void register(Callback callback)
	{
		mCallback = callback;
		EventCenter.getInstance().subscribe(OMProvisionEvent.class, this);
	}

	@Override
	public void onEvent(OMProvisionEvent event)
	{
		if (mCallback != null)
			mCallback.onProvisionCallback(event);
	}
}
