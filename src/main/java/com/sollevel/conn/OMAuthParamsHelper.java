package com.sollevel.conn;

import android.content.Context;

import com.sollevel.data.UserPref;

/**
 * The user's stored credentials and auto-connect setting.
 */
public class OMAuthParamsHelper
{
	private final Context mContext;

	public OMAuthParamsHelper(Context context)
	{
		mContext = context;
	}

	/** With clearPassword the password is handed over in clear; otherwise it is left out. */
	public Credentials getCredentials(boolean clearPassword)
	{
		UserPref pref = UserPref.getInstance(mContext);
		return new Credentials(pref.getUserName(), pref.getDomain(), clearPassword ? pref.getPassword() : null);
	}

	public boolean isAutoConnectEnabled()
	{
		return UserPref.getInstance(mContext).isAutoConnectEnabled();
	}
}
