package com.sollevel.conn;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;

import com.sollevel.constants.EnumTransportNetwork;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.util.DeviceInfo;

/**
 * Process-wide singleton. It forwards every call to one INetworkTransportManager, which is chosen
 * by SDK level when the singleton is built.
 */
public class NetworkTransportHelper
{
	private static NetworkTransportHelper mNetworkInterfaceHelper = null;
	private static String TAG = "OM.NetworkTransportHelper";
	private INetworkTransportManager mNetworkInterface = null;

	/**
	 * Return status code for connected transport network 
	 */
	public enum NetworkTransportStatusCode
	{
		NOT_REQUESTED, /**< Transport network to connection has not been requested */
		REQUESTED, /**< Connection from connection available on transport network has been requested from android system */
		AVAILABLE /**< Connection to transport is available */
	}

	/**
	 * The interface defines the wrappers for different API's ConnectivityManager NetworkCallback. 
	 * implemented by each API
	 */
	interface INetworkTransportManager
	{
		/**
		 * Request transport network from android system.
		 * @param transportMedia
		 * @return NetworkTransport current status of the transport 
		 */
		NetworkTransportStatusCode requestNetwork(EnumTransportNetwork transportMedia);
		/**
		 * Release transport network from android system.
		 * @return boolean Release status, true: release successful, false: otherwise
		 */
		boolean releaseNetwork();
		/**
		 * Evalute the network 
		 * @param hasConnectivity
		 * @return boolean 
		 */
		boolean evaluate(boolean hasConnectivity);
		/**
		 * Returns the network
		 * @return Network
		 */
		Network getTransportNetwork();
	}

	private NetworkTransportHelper(Context context)
	{
		// The M check must come first because an API 23 device also passes the LOLLIPOP test. With
		// the order swapped, it would get the API 21 implementation.
		if (DeviceInfo.getAndroidSdkVersion() >= Build.VERSION_CODES.M)
		{
			Log.d(TAG, "creating NetworkTransportManager for API 23 and above");
			mNetworkInterface = new NetworkTransportManager_API23(this.getConnectivityManager(context));
		}
		else if (DeviceInfo.getAndroidSdkVersion() >= Build.VERSION_CODES.LOLLIPOP)
		{
			Log.d(TAG, "creating NetworkTransportManager for API 21 to 22");
			mNetworkInterface = new NetworkTransportManager_API21(this.getConnectivityManager(context));
		}
		else
		{
			// provide an empty implementation if using an older API than 21
			Log.d(TAG, "creating NetworkTransportManager for API lower than 21");
			// This stub never requests anything. Callers get NOT_REQUESTED, false or null rather
			// than an exception.
			mNetworkInterface = new NetworkTransportManager(this.getConnectivityManager(context));
		}
	}

	private ConnectivityManager getConnectivityManager(Context context) 
	{
		// May be null. Each implementation checks for null and reports failure instead of
		// throwing.
		return (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * Return the instance of the NetworkTransportHelper
	 * @param context Application context
	 * @return NetworkTransportHelper 
	 */
	public static NetworkTransportHelper getInstance(Context context)
	{
		// Only the context from the first call is used. Later calls return the same instance and
		// ignore their argument.
		if (mNetworkInterfaceHelper == null)
			mNetworkInterfaceHelper = new NetworkTransportHelper(context);

		return mNetworkInterfaceHelper;
	}

	/**
	 * Return transport network
	 * @return Network 
	 */
	public Network getTransportNetwork()
	{
		if (mNetworkInterface != null)
		{
			// Null until the system reports the requested network available. It is null again
			// after loss or release, and always null below API 21.
			return mNetworkInterface.getTransportNetwork();
		}
		else
		{
			return null;
		}
	}

	/**
	 * Request transport network from android system.
	 * @param transportMedia
	 * @return NetworkTransport current status of the transport 
	 */
	public NetworkTransportStatusCode requestNetwork(EnumTransportNetwork transportMedia)
	{
		return mNetworkInterface.requestNetwork(transportMedia);
	}

	/**
	 * Release transport network from android system.
	 * @return boolean Release status, true: release successful, false: otherwise
	 */
	public boolean releaseNetwork()
	{
		return mNetworkInterface.releaseNetwork();
	}

	/**
	 * Evalute the network 
	 * @param hasConnectivity
	 * @return boolean 
	 */
	public boolean evaluate(boolean hasConnectivity)
	{
		return mNetworkInterface.evaluate(hasConnectivity);
	}
}
