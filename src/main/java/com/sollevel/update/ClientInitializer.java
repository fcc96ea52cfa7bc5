package com.sollevel.update;

import android.content.Context;

import com.sollevel.cmpolicy.CMPolicyManager;
import com.sollevel.uicallbacks.ICMPolicyAlertCallback;

/**
 * Starts the client's services that need the host's callbacks: the connection-manager policies
 * with the host's policy alert callback. Reloads them when the client resumes.
 */
public class ClientInitializer
{
	private static ClientInitializer sInstance;

	private ClientInitializer(Context context, ICMPolicyAlertCallback policyCallback)
	{
		CMPolicyManager.getInstance().initialize(context, policyCallback);
	}

	public static synchronized ClientInitializer getInstance(Context context, ICMPolicyAlertCallback policyCallback)
	{
		if (sInstance == null)
			sInstance = new ClientInitializer(context, policyCallback);
		return sInstance;
	}

	public static synchronized ClientInitializer getInstance()
	{
		return sInstance;
	}

	public void onSuspendState()
	{
	}

	public void onResumeState()
	{
		CMPolicyManager.getInstance().reinit();
	}
}
