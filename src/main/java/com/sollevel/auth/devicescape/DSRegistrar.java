package com.sollevel.auth.devicescape;

import android.content.Context;

import com.sollevel.data.DsPref;

/**
 * Registration of the device with the Devicescape service. The Devicescape hotspot SDK is not
 * part of this build, so no registration can be made: the device stays unregistered.
 */
public class DSRegistrar
{
	private final Context mContext;

	public DSRegistrar(Context context)
	{
		mContext = context;
	}

	public void register(String clientId)
	{
		DsPref.getInstance(mContext).setDsRegistered(false);
	}
}
