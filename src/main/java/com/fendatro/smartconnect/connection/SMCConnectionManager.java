/*
 * Bridges the connection engine to client apps. It offers connect, disconnect, scan, Wi-Fi and
 * credential commands, and turns engine events into callbacks on Handlers that the apps choose.
 * Once provisioning succeeds, the worker thread starts and four EventCenter receivers are
 * subscribed. Each receiver wraps its event in a private event object and posts it to the worker
 * queue, where onEvent hands it to a handler method. Those handlers update cached state (active
 * network, connection state, mode, error code, network list, Wi-Fi state) and post one Runnable
 * per registered listener onto that listener's Handler, or onto the main thread when none was
 * given. The getters answer from this cache, and uninitialize unsubscribes, clears listeners and
 * shuts down the worker, in that order.
 */
package com.fendatro.smartconnect.connection;

import android.content.Context;
import android.os.Handler;

import com.fendatro.smartconnect.SMCException;
import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.conn.AutoConnectMgr;
import com.sollevel.conn.BaseNetwork;
import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.mds.MdsNetwork;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.conn.wlan.WifiUtil;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.controller.SMCController;
import com.sollevel.data.Config;
import com.sollevel.data.UserPref;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMAvailableNetworksEvent;
import com.sollevel.events.OMConnectionProgressEvent;
import com.sollevel.events.OMMinThemisRankingChangedEvent;
import com.sollevel.events.OMProvisionEvent;
import com.sollevel.events.wifi.OMActiveWiFiScanRequestEvent;
import com.sollevel.events.wifi.OMWiFiRssiEvent;
import com.sollevel.events.wifi.OMWiFiStateChangeEvent;
import com.sollevel.log.Log;
import com.sollevel.log.Logger;
import com.sollevel.networksvc.ActiveNetworkInfo;
import com.sollevel.networksvc.NetworkCollection;
import com.sollevel.networksvc.NetworkService;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.receiver.ProvisionReceiver;
import com.sollevel.update.ProvisionManager;
import com.sollevel.util.StringUtil;
import com.sollevel.util.iPassHandlerThread;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Builds ISMCConnectionManager on a handler-thread base class whose postEvent queues events that
 * onEvent later handles on the worker thread. The ProvisionReceiver.Callback interface is how the
 * worker gets started.
 */
public class SMCConnectionManager extends iPassHandlerThread implements ISMCConnectionManager, ProvisionReceiver.Callback
{
	/**
	 * The single shared instance, created lazily by getInstance; the Context from the first call
	 * is the one kept.
	 */
	private static SMCConnectionManager sInstance;
	private static final String TAG = "SMCConnectionManager";
	private static Log log = Logger.getLog(TAG, true);

	//Private Constructor
	private SMCConnectionManager(Context ctx)
	{
		//The base class constructor queues events and processes them on a different thread. Hence the
        //setEventLoggingEnabled(). Should be set to false for production release
		super("SMCConnectionManager");		
		setEventLoggingEnabled(false);

		mContext = ctx;		
		// Handler on the main looper; any listener registered without its own Handler gets its
		// callbacks posted here.
		mUiThreadHandler = new Handler(mContext.getMainLooper());
		
		// The engine singletons are fetched once here and reused by the command methods below.
		mConnectionManagerSM = ConnectionManagerSM.getInstance(ctx);
        mNetworkService = NetworkService.getInstance(ctx);
        mSMCController = SMCController.getInstance(ctx);
		
		//Register for provisioning events
		mProvisionReceiver = new ProvisionReceiver();
		// Registering in the constructor lets provisioning completion reach onProvisionCallback
		// before any client listener is added. In this class only that callback starts the worker
		// thread.
		mProvisionReceiver.register(this);
	}
	/**
	 * Builds the instance on the first call and returns the same one afterwards; ctx is used only
	 * on that first call, so a later call with another Context still gets the original instance.
	 */
	public static SMCConnectionManager getInstance(Context ctx)
	{
		if (sInstance == null)
			sInstance = new SMCConnectionManager(ctx);
		
		return sInstance;
	}
	
	/*
	 * ProvisionReceiver Callbacks
	 */
	@Override
	public void onProvisionCallback(OMProvisionEvent event)
	{
		ProvisionManager.ProvisionOperationState opState = event.getOperationState();
		ProvisionManager.ProvisionResult result = event.getResult();
		
		//Start the worker thread if provisioning is completed
		if ( (opState == ProvisionManager.ProvisionOperationState.PROVISION_COMPLETED) && (result == ProvisionManager.ProvisionResult.SUCCESS) )
		{
			// The flag makes the start-and-subscribe step run once; a later successful
			// provisioning event leaves the running thread and the existing subscriptions as they
			// are.
			if (mIsProvisioned == false)
			{
				mIsProvisioned = true;
				// The worker is started before registerListeners so that it is already draining
				// the queue when the receivers begin posting events into it.
				super.start();
				
				registerListeners();
			}
		}
	}
		
	/*
	 * Server Invocation Methods related to Lifecycle management which need to be called from the controller apps main onResume and onSuspend methods
	 */
	public void onSuspendState()
	{
		// Only forwards the lifecycle change to the state machine and the network service; the
		// cached state and listeners here are left untouched.
		mConnectionManagerSM.onSuspendState();
		mNetworkService.onSuspendState();
	}
	
	public void onResumeState()
	{
		// Mirrors onSuspendState, in the same order: state machine first, then network service.
		mConnectionManagerSM.onResumeState();
		mNetworkService.onResumeState();
	}

    @Override
    public synchronized void registerConnectionListener(ISMCConnectionAvailableListener listener) throws SMCException {
        // Delegates with a null Handler, so this listener's callbacks run on the main thread.
        registerConnectionListener(listener, null);
    }

    @Override
    public synchronized void registerConnectionListener(ISMCConnectionAvailableListener listener, Handler handler)  throws SMCException {
        // A null listener is silently ignored. Registering the same listener again replaces its
        // Handler, but it keeps its place in the notification order, because LinkedHashMap keeps
        // the first insertion order for an existing key.
        if (listener != null) {
            synchronized (mConnectionAvailableListeners) {
                //Note: We can overwrite the same KEY
                mConnectionAvailableListeners.put(listener, handler);
            }
        }
    }

    @Override
    public synchronized void unregisterConnectionListener(ISMCConnectionAvailableListener listener) throws SMCException
    {
        // Removing a listener that was never registered does nothing. A Runnable already posted to
        // the listener's Handler still runs after removal.
        synchronized (mConnectionAvailableListeners) {
            mConnectionAvailableListeners.remove(listener);
        }
    }

    @Override
    public void setConnectionStateListener(ISMCConnectionListener listener) throws SMCException
    {
        // Same as registerConnectionStatusListener with no Handler. It adds rather than replaces,
        // so a listener set earlier keeps getting updates.
        registerConnectionStatusListener(listener, null);
    }

    @Override
    public void registerConnectionStatusListener(ISMCConnectionListener listener)
    {
        registerConnectionStatusListener(listener, null);
    }

    @Override
    public void registerConnectionStatusListener(ISMCConnectionListener listener, Handler handler)
    {
        // Each map is also its own lock, held both here and during the post loops, so a listener
        // is never added while a notification pass is walking the keys.
        if (listener != null)
        {
            synchronized (mConnectionStatusListeners)
            {
                //Note: We can overwrite the same KEY
                mConnectionStatusListeners.put(listener, handler);
            }
        }
    }

    @Override
    public void setAvailableNetworksListener(ISMCNetworksListener listener) throws SMCException
    {
        // Adds rather than replaces, like the other set methods.
        registerNetworksListener(listener, null);
    }

    @Override
    public void registerNetworksListener(ISMCNetworksListener listener)
    {
        registerNetworksListener(listener, null);
    }

    @Override
    public void registerNetworksListener(ISMCNetworksListener listener, Handler handler)
    {
        // A null listener is ignored; a repeat registration only swaps the Handler.
        if (listener != null)
        {
            synchronized (mNetworksListeners)
            {
                //Note: We can overwrite the same KEY
                mNetworksListeners.put(listener, handler);
            }
        }
    }

    @Override
    public void setWifiStateListener(ISMCWifiStateListener listener) throws SMCException
    {
        registerWifiStateListener(listener, null);
    }

    @Override
    public void registerWifiStateListener(ISMCWifiStateListener listener)
    {
        registerWifiStateListener(listener, null);
    }

    @Override
    public void registerWifiStateListener(ISMCWifiStateListener listener, Handler handler)
    {
        // Same rules as the other register methods: null is ignored, and the Handler is replaced
        // for a known listener.
        if (listener != null)
        {
            synchronized (mWifiStateListeners)
            {
                //Note: We can overwrite the same KEY
                mWifiStateListeners.put(listener, handler);
            }
        }
    }

    @Override
    public void setSignalLevelListener(ISMCSignalLevelListener listener) throws SMCException
    {
        registerSignalLevelListener(listener, null);
    }

    @Override
    public void registerSignalLevelListener(ISMCSignalLevelListener listener)
    {
        registerSignalLevelListener(listener, null);
    }

    @Override
    public void registerSignalLevelListener(ISMCSignalLevelListener listener, Handler handler)
    {
        // Same rules as the other register methods: null is ignored, and the Handler is replaced
        // for a known listener.
        if (listener != null)
        {
            synchronized (mSignalLevelListeners)
            {
                //Note: We can overwrite the same KEY
                mSignalLevelListeners.put(listener, handler);
            }
        }
    }

    @Override
    public void removeConnectionListener()
    {
        //Does nothing
    }

    @Override
    public void removeConnectionListener(ISMCConnectionListener listener)
    {
        // Touches only the status listener map; connection-available listeners are removed through
        // unregisterConnectionListener.
        if (listener != null)
        {
            synchronized (mConnectionStatusListeners)
            {
                mConnectionStatusListeners.remove(listener);
            }
        }
    }

    @Override
    public void removeWifiStateListener()
    {
        //Does nothing
    }

    @Override
    public void removeNetworksListener(ISMCNetworksListener listener)
    {
        if (listener != null)
        {
            synchronized (mNetworksListeners)
            {
                mNetworksListeners.remove(listener);
            }
        }
    }

    @Override
    public void removeNetworksListener()
    {
        //Does nothing
    }

    @Override
    public void removeWifiStateListener(ISMCWifiStateListener listener)
    {
        if (listener != null)
        {
            synchronized (mWifiStateListeners)
            {
                mWifiStateListeners.remove(listener);
            }
        }
    }

    @Override
    public void removeSignalLevelListener()
    {
        //Does nothing
    }

    @Override
    public void removeSignalLevelListener(ISMCSignalLevelListener listener) {
        if (listener != null)
        {
            synchronized (mSignalLevelListeners)
            {
                mSignalLevelListeners.remove(listener);
            }
        }
    }

	/**
	 * Subscribes the four receivers that feed the worker queue. It is called only from the
	 * one-time branch of onProvisionCallback, so these receivers get no engine event before
	 * provisioning completes.
	 */
	private void registerListeners()
	{
		EventCenter eventCenter = EventCenter.getInstance();
		
		//Connection related updates
		eventCenter.subscribe(OMConnectionProgressEvent.class, mConnectionProgressListener);
		eventCenter.subscribe(OMAvailableNetworksEvent.class, mAvailableNetworksReceiver);
		eventCenter.subscribe(OMWiFiStateChangeEvent.class, mWiFiStateChangedReceiver);
		eventCenter.subscribe(OMWiFiRssiEvent.class, mRssiChangedReceiver);
	}
	/**
	 * Unsubscribing first stops new events from arriving. Clearing the maps then stops callbacks
	 * for events still in the queue, and only after that is the worker shut down. Runnables
	 * already posted to listener Handlers are not recalled.
	 */
	void uninitialize()
	{
		unregisterListeners();
		removeListeners();
		super.shutdown();
	}
	
	/**
	 * Each map is cleared under its own lock, the same one the post loops hold, so a pass already
	 * under way finishes before the map empties.
	 */
	private void removeListeners()
	{
		//Clear all registered listeners
		synchronized (mConnectionAvailableListeners)
        {
            mConnectionAvailableListeners.clear();
        }
		
		synchronized (mConnectionStatusListeners)
        {
            mConnectionStatusListeners.clear();
        }
		
		synchronized (mNetworksListeners)
        {
            mNetworksListeners.clear();
        }
		
		synchronized (mWifiStateListeners)
        {
            mWifiStateListeners.clear();
        }

		synchronized (mSignalLevelListeners)
        {
            mSignalLevelListeners.clear();
        }
	}
	
	private void unregisterListeners()
	{
		EventCenter eventCenter = EventCenter.getInstance();
		
		eventCenter.unsubscribe(mConnectionProgressListener);
		eventCenter.unsubscribe(mAvailableNetworksReceiver);
		eventCenter.unsubscribe(mWiFiStateChangedReceiver);
		eventCenter.unsubscribe(mRssiChangedReceiver);
	}

    @Override
    protected void onEvent(AbstractEvent event)
    {
        // Runs on the worker thread for each event posted by the four receivers; an event of any
        // other type is dropped with no effect.
        if (event instanceof ConnectionEvent)
        	onConnectionEvent((ConnectionEvent)event);
        else if (event instanceof AvailableNetworksEvent)
        	onAvailableNetworksEvent((AvailableNetworksEvent)event);
        else if (event instanceof WiFiStateChangedEvent)
        	onWiFiStateChangedEvent((WiFiStateChangedEvent)event);
        else if (event instanceof RssiChangedEvent)
        	onRssiChangedEvent((RssiChangedEvent)event);
    }

    //Private methods for handling events posted to our message queue
    private void onConnectionEvent(ConnectionEvent event)
    {
		//We deal with 2 main things
    	//One, the active network which the controller may be interested in getting
    	//Second, the connection status (connected/disconnected/connecting/..) which the controller will definitely be interested in
    	BaseNetwork activeNetwork = event.mNetwork;
    	// A null network leaves mCurrentActiveNetwork as it was, so a status update without a
    	// network still reports the last known one. A network that is neither the mobile nor the
    	// Wi-Fi class is ignored in the same way.
    	if (activeNetwork != null)
    	{
    		if (activeNetwork instanceof MdsNetwork)
                mCurrentActiveNetwork = new SMCMobileNetwork( (MdsNetwork)activeNetwork );
            else if (activeNetwork instanceof WiFiNetwork)
            	mCurrentActiveNetwork = new SMCWiFiNetwork( (WiFiNetwork)activeNetwork );
    	}

        //Internal state
        int connectionState = SMCConnectionUtil.getConnectionStatusCode(event.mConnectionStatus);
        // Mode and error code are cached whatever the status mapping gives, so getConnectionState
        // reports them even when no status callback is sent.
        mCurrentConnectionMode = SMCConnectionUtil.getConnectionMode(event.mConnectionMode);
        mCurrentErrorCode = event.mStatusCode;

        // Listeners get a clone, so later changes to the cached object cannot alter what a queued
        // callback delivers.
        SMCNetwork smcActiveNetwork = getNetworkClone(mCurrentActiveNetwork);

        // -1 marks a status with no public code. In that case no status callback is posted and
        // mCurrentConnectionState keeps its previous value, which the availability check below
        // then reuses.
        if (connectionState != -1)
        {
            int detailedErrorCode = SMCConnectionUtil.getDetailedErrorCode(connectionState, mCurrentErrorCode);

            //TODO - We should only post when there is a change of state

            mCurrentConnectionState = connectionState;
            // Posted before the availability callback for the same event, and both use the one
            // clone. Because the cached active network is cleared only after both posts, a
            // DISCONNECTED event still reports the network it dropped, and only later calls to
            // getActiveNetwork return null.
            postConnectionStatus(mCurrentConnectionState, detailedErrorCode, smcActiveNetwork, mCurrentConnectionMode);
        }

        //Now send a separate event for connection availability. We send a notification only if we
        //are in ONLINE or DISCONNECTED states
        if ( SMCConnectionUtil.isOnline(mCurrentConnectionState) || SMCConnectionUtil.isDisconnected(mCurrentConnectionState))
            postConnectionAvailable(SMCConnectionUtil.isOnline(mCurrentConnectionState), smcActiveNetwork);

        //If we are disconnected? then also set the active network to null
        if (event.mConnectionStatus == EnumConnectionStatus.DISCONNECTED)
            mCurrentActiveNetwork = null;

    }

    private void postConnectionStatus(final int connectionState, final int statusCode, final SMCNetwork currentNetwork, final int connectionMode)
    {
        log.i(TAG, String.format("Connection status update : ConnectionState = %s , ConnectionStatusCode = %s , CurrentNetwork = %s", connectionState, statusCode, currentNetwork == null ? "" : currentNetwork.toString()));
        // The map lock covers only the queuing. The callbacks run later on each Handler's thread,
        // so a slow listener blocks neither the worker nor registration.
        synchronized (mConnectionStatusListeners)
        {
            Set<ISMCConnectionListener> listeners = mConnectionStatusListeners.keySet();

            for (ISMCConnectionListener listener : listeners)
            {
                Handler handler = mConnectionStatusListeners.get(listener);
                // A listener registered without a Handler is called on the main thread.
                if (handler == null)
                    handler = mUiThreadHandler;

                // The Runnable captures this call's values, so each listener sees the same state
                // even if another event is processed before it runs.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConnectionStatusChanged(connectionState, statusCode, currentNetwork, connectionMode);
                    }
                });
            }
        }
    }

    /**
     * isConnectionAvailable is true only when the cached state counts as online; the caller
     * invokes this only for online or disconnected states.
     */
    private void postConnectionAvailable(final boolean isConnectionAvailable, final SMCNetwork currentNetwork)
    {
        log.i(TAG, String.format("Connection Available = %s, Network = %s", isConnectionAvailable, currentNetwork == null ? "" : currentNetwork.toString()));
        synchronized (mConnectionAvailableListeners)
        {
            Set<ISMCConnectionAvailableListener> listeners = mConnectionAvailableListeners.keySet();

            for (ISMCConnectionAvailableListener listener : listeners)
            {
                Handler handler = mConnectionAvailableListeners.get(listener);
                if (handler == null)
                    handler = mUiThreadHandler;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConnection(isConnectionAvailable, currentNetwork);
                    }
                });
            }
        }
    }

    private void onAvailableNetworksEvent(AvailableNetworksEvent event)
    {
        // Takes the instance lock, the same one held by getNetworks and the other synchronized
        // methods, so a caller never reads the list half rebuilt between clearNetworks and
        // setNetworkList.
        synchronized (this) {
        mCurrentNetworkList.clearNetworks();

    	//Active network
    	ActiveNetworkInfo activeNetInfo = event.mNetworkCollection.getActiveNetworkInfo();
    	// Missing active info, or an active network that is neither Wi-Fi nor mobile, both leave
    	// the list with a null active network.
    	if (activeNetInfo != null)
    	{
    		SMCNetwork activeNetwork = null;

    		BaseNetwork net = activeNetInfo.getNetwork();
    		if (net != null)
			{
				if (net instanceof WiFiNetwork)
					activeNetwork = new SMCWiFiNetwork((WiFiNetwork)net);
				else if (net instanceof MdsNetwork)
					activeNetwork = new SMCMobileNetwork((MdsNetwork)net);
			}
    		
    		mCurrentNetworkList.setActiveNetwork(activeNetwork);
    	}
    	else	//No Active network (null)
    		mCurrentNetworkList.setActiveNetwork(null);
    	
    	//Next, the cold network
    	ArrayList<WiFiNetwork> coldNetworks = event.mNetworkCollection.getColdNetworks();
    	
    	ArrayList<SMCWiFiNetwork> arrayNetworks = new ArrayList<SMCWiFiNetwork>();
    	// A null cold list and any null entries are skipped, so listeners get an empty list rather
    	// than null.
    	if (coldNetworks != null)
    	{
	    	for (WiFiNetwork n : coldNetworks)
	    	{
	    		if (n != null)
	    			arrayNetworks.add(new SMCWiFiNetwork(n));
	    	}
    	}

        mCurrentNetworkList.setNetworkList(arrayNetworks);
        mCurrentUpdateType = SMCConnectionUtil.getScanUpdateType(event.mUpdateType);
        // Listeners get a clone taken under the lock. The next event clears and refills
        // mCurrentNetworkList, which would otherwise change a list a listener still holds.
        postNetworksAvailable(mCurrentNetworkList.clone(), mCurrentUpdateType);
        }
    }

    private void postNetworksAvailable(final SMCNetworkList smcNetworkList, final int currentUpdateType)
    {
        synchronized (mNetworksListeners)
        {
            Set<ISMCNetworksListener> listeners = mNetworksListeners.keySet();

            for (ISMCNetworksListener listener : listeners)
            {
                Handler handler = mNetworksListeners.get(listener);
                if (handler == null)
                    handler = mUiThreadHandler;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNetworksAvailable(smcNetworkList, currentUpdateType);
                    }
                });
            }
        }
    }

    private void onWiFiStateChangedEvent(WiFiStateChangedEvent event)
    {
    	// getWiFiState also overwrites this cache with a direct radio read, so it holds whichever
    	// value was written last.
    	mCurrentWifiState = event.mCurrentState;
    	log.i(TAG, String.format("Wifi State Change update : CurrentWifiState = %s", SMCConnectionUtil.getHumanReadableWifiState(mCurrentWifiState)));
    	
    	//Notify all listeners that wifi radio state has changed
    	synchronized (mWifiStateListeners) {
    		Set<ISMCWifiStateListener> listeners = mWifiStateListeners.keySet();
    		
    		for (ISMCWifiStateListener listener : listeners) {
    			Handler handler = mWifiStateListeners.get(listener);
    			if (handler == null)
    				handler = mUiThreadHandler;
    			
    			handler.post(new Runnable() {
					public void run() {
						// Delivers this event's state, so a later event or a getWiFiState call
						// in between does not change the value delivered.
						listener.onWiFiRadioStateChanged(event.mCurrentState);
					}
				});
    		}
    	}
    }

    private void onRssiChangedEvent(RssiChangedEvent event)
    {
    	int rssiValue = event.mRssi;
    	// The raw RSSI is turned into a level by the state machine on the worker thread; listeners
    	// get only the level.
    	final int signalLevel = mConnectionManagerSM.getSignalLevel(rssiValue);

    	//Notify all listeners that rssi level has changed
    	synchronized (mSignalLevelListeners) {
    		Set<ISMCSignalLevelListener> listeners = mSignalLevelListeners.keySet();
    		
    		for (ISMCSignalLevelListener listener : listeners) {
    			Handler handler = mSignalLevelListeners.get(listener);
    			if (handler == null)
    				handler = mUiThreadHandler;
    			
    			handler.post(new Runnable() {
					public void run() {
						listener.onSignalLevelChanged(signalLevel);
					}
				});
    		}
    	}
    }

    /**
     * Returns null for null input, and also for any SMCNetwork that is neither the Wi-Fi nor the
     * mobile kind.
     */
    private SMCNetwork getNetworkClone(SMCNetwork in)
    {
        SMCNetwork out = null;
        if (in != null) {
            if (in instanceof SMCWiFiNetwork)
                out = ((SMCWiFiNetwork) in).clone();
            else if (in instanceof SMCMobileNetwork)
                out = ((SMCMobileNetwork) in).clone();
        }
        return out;
    }
    /**
     * The receivers only copy each engine event into an internal one and queue it; every state
     * change happens later in onEvent on the worker thread.
     */
    private class ConnectionProgressListener extends OMEventReceiver<OMConnectionProgressEvent>
    {
        @Override
        public void onEvent(OMConnectionProgressEvent progressEvent)
        {
            ConnectionEvent event = new ConnectionEvent(progressEvent.getStatus(), progressEvent.getNetwork(), progressEvent.getConnectionMode(), progressEvent.getStatusCode(), progressEvent.getAccumulator(), progressEvent.getExtras());
            postEvent(event);
        }
    }

    private class AvailableNetworksReceiver extends OMEventReceiver<OMAvailableNetworksEvent>
    {
        @Override
        public void onEvent(OMAvailableNetworksEvent networksEvent)
        {
            // Cloned at receipt, so the worker later reads a copy taken now rather than the
            // event's own collection.
            NetworkCollection nwCollClone = networksEvent.getNetworkList().clone();
            AvailableNetworksEvent event = new AvailableNetworksEvent(networksEvent.getUpdateType(), nwCollClone);
            postEvent(event);
        }
    }

    private class WiFiStateChangedReceiver extends OMEventReceiver<OMWiFiStateChangeEvent>
    {
        @Override
        public void onEvent(OMWiFiStateChangeEvent stateEvent)
        {
            WiFiStateChangedEvent event = new WiFiStateChangedEvent(stateEvent.getPreviousWiFiState(), stateEvent.getCurrentWiFiState());
            postEvent(event);
        }
    }

    private class RssiChangedReceiver extends OMEventReceiver<OMWiFiRssiEvent>
    {
        @Override
        public void onEvent(OMWiFiRssiEvent rssiEvent)
        {
            RssiChangedEvent event = new RssiChangedEvent(rssiEvent.getRssi());
            postEvent(event);
        }
    }

	/**
	 * A snapshot of one progress event; the final fields are fixed at construction, so the worker
	 * reads the values as they were at receipt.
	 */
	private class ConnectionEvent extends AbstractEvent
    {
        final EnumConnectionStatus mConnectionStatus;
        final BaseNetwork mNetwork;
        final EnumConnectionMode mConnectionMode;
        final int mStatusCode;
        final OMAccumulator mAccumulator;
        final Object mExtras;
        public ConnectionEvent(EnumConnectionStatus newStatus,
                BaseNetwork network, EnumConnectionMode connectionMode,
                int scode, OMAccumulator accumulator, Object extras)
        {
            super("ConnectionEvent");

            mConnectionStatus = newStatus;
            mNetwork = network;
            mConnectionMode = connectionMode;
            mStatusCode = scode;
            mAccumulator = accumulator;
            mExtras = extras;
        }
    }
	
	/**
	 * Carries the update type and the cloned collection from the receiver to
	 * onAvailableNetworksEvent.
	 */
	private class AvailableNetworksEvent extends AbstractEvent
    {
        final OMAvailableNetworksEvent.EnumUpdateType mUpdateType;
        final NetworkCollection mNetworkCollection;
        public AvailableNetworksEvent(OMAvailableNetworksEvent.EnumUpdateType updateType, NetworkCollection networkCollection)
        {
            super("AvailableNetworksEvent");

            mUpdateType = updateType;
            mNetworkCollection = networkCollection;
        }
    }
	
	/**
	 * Both radio states are captured, but the worker delivers only the current one.
	 */
	private class WiFiStateChangedEvent extends AbstractEvent
    {
        final int mPreviousState;
        final int mCurrentState;
        
        public WiFiStateChangedEvent(int previous, int current)
        {
        	super("WiFiStateChangedEvent");
        	
        	mPreviousState = previous;
        	mCurrentState = current;
        }
    }
	
	private class RssiChangedEvent extends AbstractEvent
    {
        final int mRssi;

        public RssiChangedEvent(int rssi)
        {
        	super("RssiChangedEvent");
        	
        	mRssi = rssi;
        }
    }

    /*
     * ConnectionListener related Observer Interfaces
     */
    public interface ISMCConnectionAvailableListener
    {
        /**
         * This method is called when internet reachability is available or not available.
         * @param isConnectionAvailable true if the connection is available. false otherwise
         * @param currentNetwork: The current network over which reachability is available. null otherwise
         */
        public void onConnection(boolean isConnectionAvailable, SMCNetwork currentNetwork);
    }

    public interface ISMCConnectionListener
    {
        /**
         * This method is a notification that the current connection status has changed
         * @param connectionState The current connection state
         * @param statusCode The detailed status code
         * @param currentNetwork The network to which connection status corresponds to. Can be null
         * @param connectionMode The mode via which the connection is happening
         */
        public void onConnectionStatusChanged(int connectionState, int statusCode, SMCNetwork currentNetwork, int connectionMode);
    }

    /**
     * networkList is one clone shared by every listener of a single update; changing it affects
     * the other listeners' view but not this manager's cache.
     */
    public interface ISMCNetworksListener
    {
        /**
         * This method is invoked when available networks have been detected
         * @param networkList A network list object (@see SMCNetworkList) which contains the list of available networks
         * @param updateType The type of the scan update
         */
        public void onNetworksAvailable(SMCNetworkList networkList, int updateType);
    }

    /**
     * wifiRadioState is the value carried by the event, not a fresh read of the radio.
     */
    public interface ISMCWifiStateListener
    {
        /**
         * This method is notification that the Wifi radio state has changed
         * @param wifiRadioState The current wifi radio state
         */
        public void onWiFiRadioStateChanged(int wifiRadioState);
    }

    /**
     * signalLevel comes from ConnectionManagerSM.getSignalLevel applied to the raw RSSI.
     */
    public interface ISMCSignalLevelListener
    {
        /**
         * This is a notification when the signal level changes
         * @param signalLevel The signal level computed from the current rssi
         */
        public void onSignalLevelChanged(int signalLevel);
    }

	//Connection related updates
	private ProvisionReceiver mProvisionReceiver;
	private ConnectionManagerSM mConnectionManagerSM;
    private NetworkService mNetworkService;
    private SMCController mSMCController;
	/**
	 * Guards the one-time start in onProvisionCallback; nothing in this class resets it, including
	 * uninitialize.
	 */
	private boolean mIsProvisioned = false;


	//Receiver objects to feed events into our worker thread message queue
	private ConnectionProgressListener mConnectionProgressListener = new ConnectionProgressListener();
	/**
	 * Created once with the manager, so unregisterListeners hands EventCenter the same objects
	 * that registerListeners subscribed.
	 */
	private AvailableNetworksReceiver mAvailableNetworksReceiver = new AvailableNetworksReceiver();
	private WiFiStateChangedReceiver mWiFiStateChangedReceiver = new WiFiStateChangedReceiver();
	private RssiChangedReceiver mRssiChangedReceiver = new RssiChangedReceiver();
	
	//Listeners which will be invoked when appropriate events happen
	private final LinkedHashMap<ISMCConnectionAvailableListener, Handler> mConnectionAvailableListeners = new LinkedHashMap<ISMCConnectionAvailableListener, Handler>();
	/**
	 * LinkedHashMap keeps the notification order equal to the first registration order; each map
	 * also serves as its own lock.
	 */
	private final LinkedHashMap<ISMCConnectionListener, Handler> mConnectionStatusListeners = new LinkedHashMap<ISMCConnectionListener, Handler>();
	private final LinkedHashMap<ISMCNetworksListener, Handler> mNetworksListeners = new LinkedHashMap<ISMCNetworksListener, Handler>();
	private final LinkedHashMap<ISMCWifiStateListener, Handler> mWifiStateListeners = new LinkedHashMap<ISMCWifiStateListener, Handler>();
	private final LinkedHashMap<ISMCSignalLevelListener, Handler> mSignalLevelListeners = new LinkedHashMap<ISMCSignalLevelListener, Handler>();
	
	//Cached values which we have cloned from the actual objects
	private Context mContext = null;
	private Handler mUiThreadHandler = null;
	/**
	 * -1 in these caches means no value has arrived yet; for the connection state it is also the
	 * unmapped-status code checked in onConnectionEvent.
	 */
	private int mCurrentConnectionState = -1;
	/**
	 * Rebuilt in place on each networks event and handed out only as clones.
	 */
	private SMCNetworkList mCurrentNetworkList = new SMCNetworkList();
	private int mCurrentWifiState = -1;
	private int mCurrentErrorCode = -1;
	private int mCurrentConnectionMode = -1;
    private int mCurrentUpdateType = -1;
    /**
     * Set from connection events that carry a network and cleared after a DISCONNECTED event.
     * getActiveNetwork returns it as is, and getConnectionState passes it as is.
     */
    private SMCNetwork mCurrentActiveNetwork = null;

	@Override
	public synchronized boolean connect(SMCWiFiNetwork network) throws SMCException
	{
		boolean ret = false;

        if (network == null)
            log.e(TAG, "Cannot connect to null network!");
        else {
            //Get the actual underlying wifi network first
            log.i(TAG, "Connect called for " + network.toString());

            // The public object is resolved to the engine's own network by SSID and security, and
            // the attempt is made in user-initiated mode.
            WiFiNetwork wiFiNetwork = mNetworkService.getNetwork(network.getSsid(), network.getSecurity());
            ret = mConnectionManagerSM.initiateConnection(EnumConnectionMode.USER_CONN, wiFiNetwork);

            log.i(TAG, "Connect returned with " + ret);
        }

        return ret;
	}

	@Override
	public synchronized boolean disconnect(SMCWiFiNetwork network) throws SMCException
	{
		boolean ret = false;

        // The argument is only checked for null and logged. The disconnect call names no network,
        // so whatever is connected is disconnected with the DISABLE action, and true is returned.
        if (network == null)
            log.e(TAG, "Cannot disconnect from null network!");
        else {
            log.i(TAG, "Disconnect called for " + network.toString());

            //TODO - In the future - should also check whether the network is indeed connected
            mConnectionManagerSM.disconnect(AutoConnectMgr.Action.DISABLE);
            ret = true;
        }

        return ret;
	}

	@Override
	public synchronized SMCConnectionState getConnectionState()
	{
		// Built from the cached fields, so before any connection event it carries -1 values and a
		// null network.
		SMCConnectionState state = new SMCConnectionState(mCurrentActiveNetwork, mCurrentConnectionState, mCurrentConnectionMode, mCurrentErrorCode);
		log.i(TAG, String.format("Current Connection state : ActiveNetwork = %s , ConnectionState = %s", (state.getActiveNetwork() == null ? "" : state.getActiveNetwork()), mCurrentConnectionState));
		return state;
	}

	@Override
	public synchronized SMCReachabilityState getReachabilityState()
	{
		// Reachable only when the cached state counts as online; the engine is not queried.
		boolean isConnectionAvailable = SMCConnectionUtil.isOnline(mCurrentConnectionState);
		SMCReachabilityState state = new SMCReachabilityState(mCurrentActiveNetwork, isConnectionAvailable);
		log.i(TAG, String.format("Current Reachability state : ActiveNetwork = %s , IsReachable = %s", (state.getActiveNetwork() == null ? "" : state.getActiveNetwork()), isConnectionAvailable));
		return state;
	}

	@Override
	public synchronized SMCNetworkList getNetworks() throws SMCException
	{
		// A clone taken under the instance lock, which onAvailableNetworksEvent also holds while
		// it rebuilds the list.
		SMCNetworkList copy = mCurrentNetworkList.clone();
		log.i(TAG, String.format("NetworkList = %s", copy.toString()));
		return copy;
	}

	@Override
	public synchronized void startScanForNetworks()
	{
		log.i(TAG, "Network scan initiated!");
		// Returns as soon as the request event is broadcast; it neither waits for nor returns
		// results.
		EventCenter.getInstance().broadcast(new OMActiveWiFiScanRequestEvent(0L));
	}
	
	@Override
	public synchronized boolean enableWiFi(boolean enabled)
	{
		log.i(TAG, "EnableWifi called with enable = ", enabled);
		return WifiUtil.getInstance(mContext).enableWiFi(enabled);
	}
	
	@Override
	public synchronized int getWiFiState()
	{
		// Reads the live radio state rather than the cache and stores it, so this call also
		// refreshes mCurrentWifiState.
		mCurrentWifiState = WifiUtil.getInstance(mContext).getWifiState();
		log.i(TAG, String.format("Current WiFi state = %s (%s)", mCurrentWifiState, SMCConnectionUtil.getHumanReadableWifiState(mCurrentWifiState)));
		return mCurrentWifiState;
	}
	
	@Override
	public synchronized boolean enableAutoConnect(boolean enabled)
	{
		log.i(TAG, String.format("Enable AutoConnect = %s", enabled));
		
		// Always returns true. The flag is written to UserPref, while isAutoConnectEnabled reads
		// Config rather than the value set here.
		UserPref.getInstance(mContext).setAutoconnect(enabled);
		
		return true;
	}

    @Override
    public boolean isAutoConnectEnabled()
    {
        return Config.getInstance(mContext).isAutoConnect();
    }

    @Override
	public synchronized boolean updateNetworkKey(SMCWiFiNetwork network)
	{
		boolean ret = false;

        if (network == null)
            log.e(TAG, "Cannot update null network!");
        else {
            log.i(TAG, String.format("Update network key called for : Ssid = %s , Security = %s", network.getSsid(), network.getSecurity()));

            // Both SSID and security must be non-empty for the lookup; otherwise false is returned
            // and the engine is not touched.
            if (!StringUtil.isNullOrEmpty(network.getSsid()) && !StringUtil.isNullOrEmpty(network.getSecurity())) {

                //Get the actual underlying Wifi network given the ssid and the security type
                WiFiNetwork wiFiNetwork = mNetworkService.getNetwork(network.getSsid(), network.getSecurity());

                //Update this wifi network object with the key/password that we've received from the controller
                wiFiNetwork.setPassword(network.getWifiKey());

                // The caller's key has already been set on the engine's network object, so the
                // state machine gets the network with its new password.
                ret = mConnectionManagerSM.updateNetworkKey(wiFiNetwork);
                log.i(TAG, "Update network returned " + ret);
            }
        }

		return ret;
	}
	
	@Override
    @Deprecated
	public void setDefaultCredentials(String prefix, String user, String password, String domain)
	{
		UserPref pref = UserPref.getInstance(mContext);
		
		//Fall back to the stored prefix if none was supplied
		if (StringUtil.isNullOrEmpty(prefix))
			prefix = pref.getPrefix();
		
		// For example, with an empty prefix argument the stored prefix is written back together
		// with the new user and domain; the password is stored in a separate call right after.
		pref.setCredentials(prefix, user, domain, true);
		pref.setPassword(password);
	}

	@Override
	public synchronized boolean deleteNetworkKey(SMCWiFiNetwork network)
	{
		boolean ret = false;

        if (network == null)
            log.e(TAG, "Cannot delete null network!");
        else {
            log.i(TAG, String.format("Delete network key called for : Ssid = %s , Security = %s", network.getSsid(), network.getSecurity()));

            // Same rule as updateNetworkKey: an empty SSID or security returns false with no
            // engine call.
            if (!StringUtil.isNullOrEmpty(network.getSsid()) && !StringUtil.isNullOrEmpty(network.getSecurity())) {

                //Get the actual underlying Wifi network given the ssid and the security type
                WiFiNetwork wiFiNetwork = mNetworkService.getNetwork(network.getSsid(), network.getSecurity());
                ret = mConnectionManagerSM.delete(wiFiNetwork, true);
                log.i(TAG, "Delete network key returned " + ret);
            }
        }

		return ret;
	}
	
	@Override
	public synchronized boolean retryConnection(int mode)
	{
		boolean retVal = false;
		// A retry is attempted only when the state machine allows it, and the public int mode is
		// converted to the engine's mode type.
		if (mConnectionManagerSM.canRetryConnection())
			retVal = mConnectionManagerSM.retryConnection(SMCConnectionUtil.getConnectionMode(mode));
		else
			log.i(TAG, "Cannot retry connection. Retry connection will only work if network is in an Associated state or behind a Walled garden");
		
		return retVal;
	}

	@Override
	public synchronized boolean getAutoConnectEligibility()
	{
        //This would return true if both showAutoConnect() and savePasswordAllowed are set to true
        //As long as either of these are false, a user cannot do auto-connect
		Config config = Config.getInstance(mContext);
        boolean isAutoConnect = config.showAutoConnect();
		boolean savePasswordAllowed = config.getRememberPassword();
		log.i(TAG, "showAutoConnect:", isAutoConnect,  "savePasswordAllowed", savePasswordAllowed);

		// For example, showAutoConnect true with remember-password false gives false.
		return (isAutoConnect && savePasswordAllowed);
	}

	@Override
	public SMCNetwork getActiveNetwork()
	{
		// Neither synchronized nor cloned. Returns null before the first connection event that
		// carries a network, and again after a DISCONNECTED event.
		return mCurrentActiveNetwork;
	}

	@Override
	public void setTncAccepted(boolean tncAccepted)
	{
		log.i(TAG, "User has accepted T&C : ", tncAccepted);

        // Declining the terms disconnects with the DISABLE action, the same call that disconnect
        // makes.
        if (tncAccepted)
            mConnectionManagerSM.setNetworkTCAcceptance();
        
        else
        	mConnectionManagerSM.disconnect(AutoConnectMgr.Action.DISABLE);
	}

	@Override
	public synchronized void resetCaptchaPollingTime()
	{
		ConnectionManagerSM.getInstance(mContext).resetPollTime();
	}

	@Override
	public synchronized void setNetworkConfigStore(ISMCNetworkConfigStore store)
	{
		mConnectionManagerSM.setNetworkConfigStore(store);
	}


	/**
	 * Themis ranking threshold
	 */

	@Override
	public void setMinimumRankingThreshold(int rankingThreshold) {
		// The threshold is stored before the change event is broadcast, and the event carries no
		// value, so anything reacting to it must read the new threshold from UserPref.
		UserPref.getInstance(mContext).setMinimumRankingThreshold(rankingThreshold);
		EventCenter.getInstance().broadcast(new OMMinThemisRankingChangedEvent());
	}

	@Override
	public int getMinimumRankingThreshold() {
		return UserPref.getInstance(mContext).getMinimumRankingThreshold();
	}

}
