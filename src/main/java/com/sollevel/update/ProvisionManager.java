package com.sollevel.update;

import android.content.Context;

import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMProvisionEvent;

/**
 * Provisioning of the client profile; its stages and results are reported to every
 * ProvisionReceiver through OMProvisionEvent.
 */
public class ProvisionManager
{
	public enum ProvisionOperationState
	{
		PROVISION_STARTED, PROVISION_COMPLETED
	}

	public enum ProvisionResult
	{
		SUCCESS, FAILURE
	}

	private static ProvisionManager sInstance;
	private IProvisionMangerCallback mCallback;

	public static synchronized ProvisionManager getInstance(Context context)
	{
		if (sInstance == null)
			sInstance = new ProvisionManager();
		return sInstance;
	}

	public void setProvisionManagerCallback(IProvisionMangerCallback callback)
	{
		mCallback = callback;
	}

	/**
	 * Reports a provisioning stage: at once on the calling thread when immediate (start-up),
	 * else on the main thread.
	 */
	public void sendProvisionIntent(ProvisionOperationState state, ProvisionResult result, boolean immediate)
	{
		OMProvisionEvent event = new OMProvisionEvent(state, result, false, immediate);
		if (immediate)
			EventCenter.getInstance().broadcast(event);
		else
			EventCenter.getInstance().broadcastOnMainThread(event);
	}
}
