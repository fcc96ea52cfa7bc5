package com.sollevel.update;

import android.content.Context;

import com.sollevel.cmpolicy.CMPolicyManager;
import com.sollevel.data.Config;
import com.sollevel.data.IpassNwListStore;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMProvisionEvent;
import com.sollevel.util.Log;
import com.sollevel.util.iPassFile;

import java.io.File;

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
	private Context mContext;

	public static synchronized ProvisionManager getInstance(Context context)
	{
		if (sInstance == null)
			sInstance = new ProvisionManager();
		sInstance.mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		return sInstance;
	}

	/**
	 * Installs the resources downloaded into the app's Profile_update folder into the profile
	 * folder, Config.getProfilePath(), loads what the flags tell was downloaded (the directory; the
	 * policy files, which the profile settings name, once the client's policies are started) and
	 * reports the provisioning completed, so every listener re-reads the profile's settings.
	 */
	public ProvisionResult processDownloadedData(boolean directory, boolean policy, boolean profile, boolean update)
	{
		File downloaded = mContext.getDir("Profile_update", Context.MODE_PRIVATE);
		Config.getInstance(mContext);
		try
		{
			new iPassFile(Config.getProfilePath()).copyDir(downloaded);
		}
		catch (Exception e)
		{
			Log.e("OM.ProvisionManager", "installing the downloaded profile failed: " + e.getMessage());
			return ProvisionResult.FAILURE;
		}
		if (directory)
		{
			Config.loadDirectories();
			IpassNwListStore.getInstance(mContext).clearCache();
		}
		if ((policy || profile) && ClientInitializer.getInstance() != null)
			CMPolicyManager.getInstance().reinit();
		sendProvisionIntent(ProvisionOperationState.PROVISION_COMPLETED, ProvisionResult.SUCCESS, false);
		return ProvisionResult.SUCCESS;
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
