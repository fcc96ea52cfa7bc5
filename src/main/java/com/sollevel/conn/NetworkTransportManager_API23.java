/*
 * Handles transport requests on SDK 23 and later, registering itself with ConnectivityManager as
 * the NetworkCallback for one Wi-Fi or cellular request at a time. When onAvailable fires, the
 * process is bound to the network with bindProcessToNetwork, the network is recorded, and an
 * available event goes to EventCenter. onLost sends a lost event, unregisters and unbinds.
 * mLastRequestedTransport and mIsNetworkAvailable together decide whether a new request is needed,
 * and evaluate passes the caller's connectivity verdict for the bound network to the system.
 */
package com.sollevel.conn;

import android.annotation.SuppressLint;
import android.net.ConnectivityManager;
import android.net.ConnectivityManager.NetworkCallback;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import com.sollevel.conn.NetworkTransportHelper.NetworkTransportStatusCode;
import com.sollevel.constants.EnumTransportNetwork;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMTransportAvailableEvent;
import com.sollevel.events.OMTransportLostEvent;
import com.sollevel.jsonlog.connection.Log;

@SuppressLint("NewApi")
public class NetworkTransportManager_API23 extends NetworkCallback implements NetworkTransportHelper.INetworkTransportManager
{
	private static String TAG = "OM.NetworkTransportManager_API23";

	/**
	 * Non-null only between onAvailable and the next release or loss; evaluate needs it to have
	 * anything to report.
	 */
	private ActiveTransportNetwork mActiveTransport = null;
	/**
	 * Anything but NONE means this callback is currently registered with the system.
	 */
	private EnumTransportNetwork mLastRequestedTransport = EnumTransportNetwork.NONE;
	private Boolean mIsNetworkAvailable = false;
	private ConnectivityManager mConnectivityManager = null;
	private Network mTransportNetwork = null;

	/**
	 * Network Manager for API 23 and above
	 * @param manager
	 */
	NetworkTransportManager_API23(ConnectivityManager manager)
	{
		mConnectivityManager = manager;
		mTransportNetwork = null;
	}

	/**
	 * AVAILABLE when the same transport is already bound (no new registration), REQUESTED once a
	 * fresh request is registered, and NOT_REQUESTED if the manager is missing or an exception is
	 * caught. A cellular request while Wi-Fi is bound tears down Wi-Fi first.
	 */
	public NetworkTransportStatusCode requestNetwork(EnumTransportNetwork transportMedia)
	{		
		NetworkTransportStatusCode transportStatus = NetworkTransportStatusCode.NOT_REQUESTED;
		
		// check for the last requested network, we don't want to register two networks
		if (this.mIsNetworkAvailable && this.mLastRequestedTransport == transportMedia)
		{
			transportStatus = NetworkTransportStatusCode.AVAILABLE;
		}
		else
		{
			try
			{
				// begin request process
				if (mConnectivityManager != null)
				{
					// add corresponding network capability based on transportMedia parameter
					NetworkRequest.Builder networkRequestBuilder = new NetworkRequest.Builder();
					int transport = this.getTransportMedia(transportMedia);

					networkRequestBuilder.addTransportType(transport);
					// Requires a network open to general use rather than one reserved for
					// restricted purposes.
					networkRequestBuilder.addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED);

					NetworkRequest wifiNetworkRequest = networkRequestBuilder.build();

					if (wifiNetworkRequest != null)
					{
						Log.i(TAG, "requestNetwork:", transportMedia);
						// This callback object is reused for every request, so the old
						// registration and process binding are dropped before it is registered
						// again.
						this.releaseNetwork();
						mConnectivityManager.requestNetwork(wifiNetworkRequest, this);
						mLastRequestedTransport = transportMedia;
						transportStatus = NetworkTransportStatusCode.REQUESTED;
					}
					else
					{
						Log.e("not a valid network request");
					}
				}
				else
				{
					Log.e(TAG, "failed to get", "connectivity", "service");
				}
			}
			catch (Exception e)
			{
				Log.e(TAG, e.getMessage());
			}
		}

		return transportStatus;
	}

	/**
	 * Succeeds whenever a ConnectivityManager exists; the teardown runs only while a request is
	 * recorded, so a second call does nothing and still returns true.
	 */
	public boolean releaseNetwork()
	{
		boolean status = false;
		Log.d(TAG, "releaseNetwork");

		// begin releasing network
		if (mConnectivityManager != null)
		{
			if (mLastRequestedTransport != EnumTransportNetwork.NONE)
			{
				mConnectivityManager.unregisterNetworkCallback(this);
				mLastRequestedTransport = EnumTransportNetwork.NONE;
				mTransportNetwork = null;
				mIsNetworkAvailable = false;
				// Passing null unbinds the process so its traffic follows the system default
				// network again.
				mConnectivityManager.bindProcessToNetwork(null);
				mActiveTransport = null;
			}

			status = true;
		}
		else
		{
			Log.e(TAG, "failed to get", "connectivity", "service");
		}

		return status;
	}

	@Override
	public boolean evaluate(boolean connectivity)
	{
		boolean status = false;
		Log.d(TAG, "evaluateNetwork");

		// begin evaluate network process
		if (mConnectivityManager != null)
		{
			if (mActiveTransport != null)
			{
				Network network = mActiveTransport.getNetwork();
				// connectivity is the caller's verdict: false tells the system this network has no
				// working connectivity, and true tells it that it does.
				mConnectivityManager.reportNetworkConnectivity(network, connectivity);
			}
			else
			{
				Log.e(TAG, "no active transport network");
			}

			// Returns true even when no network was bound, provided a ConnectivityManager exists.
			status = true;
		}
		else
		{
			Log.e(TAG, "failed to get", "connectivity", "service");
		}

		return status;
	}

	// convert connection profile to android network transport media
	private int getTransportMedia(EnumTransportNetwork transportMedia)
	{
		int radioTransport = NetworkCapabilities.TRANSPORT_CELLULAR;
		switch (transportMedia)
		{
		case TRANSPORT_NETWORK_WIFI:
			radioTransport = NetworkCapabilities.TRANSPORT_WIFI;
			break;
		case TRANSPORT_NETWORK_CELLULAR:
			radioTransport = NetworkCapabilities.TRANSPORT_CELLULAR;
			break;
		default:
			Log.e(TAG, "unsupported type:", transportMedia);
			break;
		}

		return radioTransport;
	}

	@Override
	public void onAvailable(Network network)
	{
		if (network != null)
		{
			Log.i(TAG, "onAvailable,", "Network:", network.toString());
			super.onAvailable(network);

			// If the binding fails the flag stays false, so a repeat request for this transport
			// re-registers rather than reporting AVAILABLE.
			mIsNetworkAvailable = mConnectivityManager.bindProcessToNetwork(network);
			mActiveTransport = new ActiveTransportNetwork(network);
			mTransportNetwork = network;

			EventCenter.getInstance().broadcast(new OMTransportAvailableEvent(mActiveTransport));
		}
		else
		{
			Log.e(TAG, "invalid active transport network");
		}
	}

	@Override
	public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties)
	{
		Log.v(TAG, "onLinkPropertiesChanged,", "Network:", network.toString(), "LinkProperties:", linkProperties.toString());
		super.onLinkPropertiesChanged(network, linkProperties);
	}

	@Override
	public void onLosing(Network network, int maxMsToLive)
	{
		Log.i(TAG, "onLosing,", "Network:", network.toString(), "maxMsToLive:", maxMsToLive);
		super.onLosing(network, maxMsToLive);
	}

	@Override
	public void onLost(Network network)
	{
		if (network != null)
		{
			Log.i(TAG, "onLost,", "Network:", network.toString());
			super.onLost(network);

			// need to create new instance since active transport network will be nulled soon,
			// see logic below
			OMTransportLostEvent transportLostEvent = new OMTransportLostEvent(new ActiveTransportNetwork(network));
			EventCenter.getInstance().broadcast(transportLostEvent);

			// After unregistering, the following resets run unconditionally, so the state is
			// cleared even if releaseNetwork found nothing recorded.
			this.releaseNetwork();
			mIsNetworkAvailable = false; // reset
			mTransportNetwork = null;
			mConnectivityManager.bindProcessToNetwork(null); // reset
			mActiveTransport = null;
		}
		else
		{
			Log.e(TAG, "invalid active transport network");
		}
	}

	@Override
	public Network getTransportNetwork() 
	{
		return mTransportNetwork;
	}
}
