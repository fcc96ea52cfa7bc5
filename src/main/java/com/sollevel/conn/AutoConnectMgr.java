package com.sollevel.conn;

import android.content.Context;
import android.os.SystemClock;

import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMAvailableNetworksEvent;
import com.sollevel.networksvc.NetworkService;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.util.AppParams;
import com.sollevel.util.ConversionUtil;

import java.util.List;

/**
 * Auto-connect: after each scan, while Wi-Fi is not connected, connects to the strongest network
 * of the directory in range (a network the SDK can log in to) whose signal reaches the minimum
 * auto-connect level (AppParams, percent). Paused while the client is suspended; suspended after a user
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
	private long mSuspendedAt;

	public AutoConnectMgr(Context context, ConnectionManagerSM connectionManager)
	{
		mContext = context;
		mConnectionManager = connectionManager;
	}

	/** Each scan's networks are checked for one to connect to. */
	private final OMEventReceiver<OMAvailableNetworksEvent> mNetworksReceiver = new OMEventReceiver<OMAvailableNetworksEvent>()
	{
		@Override
		public void onEvent(OMAvailableNetworksEvent event)
		{
			checkForAutoConnect(event.getNetworkList().getColdNetworks());
		}
	};

	public synchronized void initialize()
	{
		mInitialized = true;
		EventCenter.getInstance().subscribe(OMAvailableNetworksEvent.class, mNetworksReceiver);
	}

	public synchronized void uninitialize()
	{
		mInitialized = false;
		EventCenter.getInstance().unsubscribe(mNetworksReceiver);
	}

	/** Stops listening for scans. */
	public synchronized void pauseAutoConnect()
	{
		mPaused = true;
		EventCenter.getInstance().unsubscribe(mNetworksReceiver);
	}

	public synchronized void resumeAutoConnect()
	{
		mPaused = false;
		mSuspended = false;
		if (mInitialized)
			EventCenter.getInstance().subscribe(OMAvailableNetworksEvent.class, mNetworksReceiver);
	}

	/** A suspension lasts the suspend interval (AppParams, seconds). */
	public synchronized void suspendAutoConnect(boolean suspend)
	{
		mSuspended = suspend;
		mSuspendedAt = SystemClock.elapsedRealtime();
	}

	/** Checks the networks the SDK knows. */
	public void checkForAutoConnect()
	{
		checkForAutoConnect(NetworkService.getInstance(mContext).getAllWiFiNetworks());
	}

	private void checkForAutoConnect(List<WiFiNetwork> candidates)
	{
		synchronized (this)
		{
			if (mSuspended && SystemClock.elapsedRealtime() - mSuspendedAt >= AppParams.getSuspendInterval() * 1000L)
				mSuspended = false;
			if (!mInitialized || mPaused || mSuspended || !mConnectionManager.isAutoConnecEnabled()
					|| !mConnectionManager.isWifiDisconnected())
				return;
		}
		WiFiNetwork best = null;
		for (WiFiNetwork n : candidates)
		{
			if (n.isIpassIdentifiedNetwork()
					&& ConversionUtil.convertWifiDbmToPercentage(n.mSignalLevel) >= AppParams.getMinAcSignalLevel()
					&& (best == null || n.mSignalLevel > best.mSignalLevel))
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
