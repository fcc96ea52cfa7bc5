package com.sollevel.conn;

import android.content.Context;

import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.networksvc.NetworkService;

/**
 * Auto-connect: while Wi-Fi is idle, connects to the strongest known network of the directory
 * (a network the SDK can log in to). Paused while the client is suspended; suspended after a user
 * request or a cancel, until resumed.
 */
public class AutoConnectMgr
{
	/** What the last connection's end means for auto-connect. */
	public enum Action
	{
		NONE, DEMOTE, DISABLE
	}

	private final Context mContext;
	private final ConnectionManagerSM mConnectionManager;
	private boolean mInitialized;
	private boolean mPaused;
	private boolean mSuspended;

	public AutoConnectMgr(Context context, ConnectionManagerSM connectionManager)
	{
		mContext = context;
		mConnectionManager = connectionManager;
	}

	public synchronized void initialize()
	{
		mInitialized = true;
	}

	public synchronized void uninitialize()
	{
		mInitialized = false;
	}

	public synchronized void pauseAutoConnect()
	{
		mPaused = true;
	}

	public synchronized void resumeAutoConnect()
	{
		mPaused = false;
		mSuspended = false;
	}

	public synchronized void suspendAutoConnect(boolean suspend)
	{
		mSuspended = suspend;
	}

	public void checkForAutoConnect()
	{
		synchronized (this)
		{
			if (!mInitialized || mPaused || mSuspended || !mConnectionManager.isAutoConnecEnabled()
					|| !mConnectionManager.isWifiDisconnected())
				return;
		}
		WiFiNetwork best = null;
		for (WiFiNetwork n : NetworkService.getInstance(mContext).getAllWiFiNetworks())
		{
			if (n.isIpassIdentifiedNetwork() && (best == null || n.mSignalLevel > best.mSignalLevel))
				best = n;
		}
		if (best != null)
			mConnectionManager.initiateConnection(EnumConnectionMode.AUTO_CONN, best);
	}

	@Override
	public String toString()
	{
		return "AutoConnectMgr initialized=" + mInitialized + " paused=" + mPaused + " suspended=" + mSuspended + "\n";
	}
}
