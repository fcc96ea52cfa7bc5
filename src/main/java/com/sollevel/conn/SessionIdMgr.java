package com.sollevel.conn;

import android.content.Context;
import android.content.SharedPreferences;

import com.sollevel.auth.AuthNetworkRecord;

import java.util.UUID;

/**
 * Session ids of connection attempts (one per attempt, kept across restarts) and the dialer id
 * and counter that dynamic logins use.
 */
public class SessionIdMgr
{
	private static final String PREFS = "SessionIdMgr";
	private final SharedPreferences mPrefs;
	private boolean mClientIdIntentRegistered = true;

	public SessionIdMgr(Context context)
	{
		mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (!mPrefs.contains("dialer_id"))
			mPrefs.edit().putString("dialer_id", UUID.randomUUID().toString()).commit();
	}

	public void registerClientIdIntent()
	{
		mClientIdIntentRegistered = true;
	}

	public void unregisterClientIdIntent()
	{
		mClientIdIntentRegistered = false;
	}

	/** A new session for the next attempt. */
	public synchronized String increment(AuthNetworkRecord record)
	{
		long counter = mPrefs.getLong("counter", 0) + 1;
		String id = getDialerId() + "-" + counter;
		mPrefs.edit().putLong("counter", counter).putString("session_id", id).commit();
		return id;
	}

	public synchronized String getCurrentSessionId()
	{
		return mPrefs.getString("session_id", "");
	}

	/** The current session, started when there is none yet. */
	public synchronized String updateSessionId(Context context, AuthNetworkRecord record)
	{
		String id = getCurrentSessionId();
		return id.length() > 0 ? id : increment(record);
	}

	public String getDialerId()
	{
		return mPrefs.getString("dialer_id", "");
	}

	public String getDialerCounter()
	{
		return String.valueOf(mPrefs.getLong("counter", 0));
	}
}
