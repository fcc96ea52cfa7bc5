/*
 * Drives a Wi-Fi link through idle, initiated, connecting, obtaining-IP, connected, disconnecting
 * and disconnected states, and reports accepted events to an IWifiSMNotification callback.
 * OMWifiManager sends link events back through onWifiLinkNotification. While initiated or
 * connecting, that path holds back a LinkDisconnectedEvent so a repeat disconnect can be dropped,
 * and a disconnect caused by switching SSID is released at once. The remaining public methods
 * delegate to OMWifiManager, and the ones that change network configs or the link run under
 * synchronized(this). initialize must be called after construction to start the machine and the
 * WifiHandler.
 */
package com.sollevel.conn.wlan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;

import com.fendatro.smartconnect.connection.ISMCNetworkConfigStore;
import com.sollevel.conn.Credentials;
import com.sollevel.conn.util.LazySsidManager;
import com.sollevel.conn.wlan.events.LinkAssociationFailedEvent;
import com.sollevel.conn.wlan.events.LinkAuthenticatingEvent;
import com.sollevel.conn.wlan.events.LinkAuthenticationFailed;
import com.sollevel.conn.wlan.events.LinkConnectedEvent;
import com.sollevel.conn.wlan.events.LinkConnectingEvent;
import com.sollevel.conn.wlan.events.LinkDisconnectDoneEvent;
import com.sollevel.conn.wlan.events.LinkDisconnectedEvent;
import com.sollevel.conn.wlan.events.LinkDisconnectingEvent;
import com.sollevel.conn.wlan.events.LinkIPFailedEvent;
import com.sollevel.conn.wlan.events.LinkInitiatedEvent;
import com.sollevel.conn.wlan.events.ObtainIPAddrEvent;
import com.sollevel.conn.wlan.events.WifiKeyInvalidEvent;
import com.sollevel.conn.wlan.events.WifiKeyRequiredEvent;
import com.sollevel.conn.wlan.events.WifiLinkEvent;
import com.sollevel.conn.wlan.payload.WifiLinkPayload;
import com.sollevel.conn.wlan.states.ExitState;
import com.sollevel.conn.wlan.states.IdleState;
import com.sollevel.conn.wlan.states.LinkConnectedState;
import com.sollevel.conn.wlan.states.LinkConnectingState;
import com.sollevel.conn.wlan.states.LinkDisconnectedState;
import com.sollevel.conn.wlan.states.LinkDisconnectingState;
import com.sollevel.conn.wlan.states.LinkInitiatedState;
import com.sollevel.conn.wlan.states.ObtainingIPState;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.statemachine.AbstractState;
import com.sollevel.statemachine.AnyState;
import com.sollevel.statemachine.StateMachine;
import com.sollevel.statemachine.StateMachineEvent;
import com.sollevel.util.DeviceInfo;
import com.sollevel.util.StringUtil;

import java.util.Iterator;
import java.util.List;

public class WifiStateMachine extends StateMachine implements OMWifiManager.IWifiLinkNotification
{	
	private static final String TAG = "OM.WifiStateMachine";
	/**
	 * Used only as the state timeout for mLinkDisconnectingState; what happens when it expires is
	 * decided by the StateMachine base class.
	 */
	private static final int MAX_DISCONNECT_TIMEOUT_SECS = 3; //this constant defines the amount of time we'll wait for a disconnect to complete
	
	/**
	 * Makes initialize run once; later calls are ignored even if they pass different arguments.
	 */
	private boolean mIsInitialized = false;
	private AnyState mAnyState;
	private IdleState mIdleState;
	private ExitState mExitState;
	private LinkInitiatedState mLinkInitiatedState;
	private LinkConnectingState mLinkConnectingState;
	private ObtainingIPState mObtainingIPState;
	private LinkDisconnectingState mLinkDisconnectingState;
	private LinkConnectedState mLinkConnectedState;
	private LinkDisconnectedState mLinkDisconnectedState;
	private OMWifiManager mWifiManager;
	private IWifiSMNotification mCallback;	
	private WifiHandler mWifiHandler;
	/**
	 * A LinkDisconnectedEvent that has been posted with a delay and not yet resolved;
	 * processWifiLinkEvent clears it.
	 */
	private WifiLinkEvent mDelayedEvent;
		
	public WifiStateMachine(Context context, IWifiSMNotification callback)
	{
		super(context, TAG, TAG);
		mCallback = callback;
		// Passing this as the listener routes the manager's link events into
		// onWifiLinkNotification.
		mWifiManager = new OMWifiManager(context, this);
	}
	
	/**
	 * Hardware/software initializations are not done in the constructor.
	 * Call this specifically after the object has been constructed.
	 */
	public void initialize(Context context, boolean isPeristentScan, boolean isSuspendState)
	{
		if (!mIsInitialized)
		{
			super.start(); 
	        mWifiManager.initialize();  		    
	        mWifiHandler = new WifiHandler(context, isPeristentScan);
	        // When starting suspended, the handler exists but gets no events until onResumeState
	        // registers it.
	        if(!isSuspendState)
	        {
	        	mWifiHandler.registerEvent();
	        }
	        mIsInitialized = true;
		}    
	}
	
	/**
	 * Has no effect before initialize because mWifiHandler is still null; it also cancels pending
	 * scans, which onResumeState restarts.
	 */
	public void onSuspendState()
	{
		if(null != mWifiHandler)
        {
			mWifiHandler.unregisterEvent();
			mWifiHandler.removeFutureWifiScans();
        }
	}
	
	public void onResumeState()
	{
		if(null != mWifiHandler)
        {
			mWifiHandler.registerEvent();
			mWifiHandler.startPeriodicWifiScan();
        }
	}
    
    @Override
	protected void initializeTransitionTable() 
    {    
    	// Each row maps an event class and a source state to a target state. The rows read state
    	// fields assigned in createStates, so createStates must run before this method.
    	addTransition(LinkInitiatedEvent.class, mIdleState, mLinkInitiatedState);
    	addTransition(LinkConnectingEvent.class, mLinkInitiatedState, mLinkConnectingState);	
    	addTransition(LinkConnectingEvent.class, mIdleState, mLinkConnectingState);	
    	addTransition(LinkConnectingEvent.class, mLinkConnectedState, mLinkConnectingState);	//allow switching from connected to connecting
    	addTransition(ObtainIPAddrEvent.class, mLinkConnectingState, mObtainingIPState);
    	// LinkConnectedEvent is also listed with mAnyState as its source; onLinkConnected rejects
    	// the repeat when the machine is already connected.
    	addTransition(LinkConnectedEvent.class, mAnyState, mLinkConnectedState);    	
    	addTransition(LinkConnectedEvent.class, mObtainingIPState, mLinkConnectedState);
    	addTransition(LinkIPFailedEvent.class, mObtainingIPState, mLinkDisconnectedState);    	
    	addTransition(LinkAssociationFailedEvent.class, mLinkInitiatedState, mLinkDisconnectedState);
    	addTransition(LinkAssociationFailedEvent.class, mLinkConnectingState, mLinkDisconnectedState);
    	addTransition(LinkAssociationFailedEvent.class, mObtainingIPState, mLinkDisconnectedState);  	
    	addTransition(WifiKeyInvalidEvent.class, mLinkInitiatedState, mLinkDisconnectedState);    	
    	addTransition(WifiKeyInvalidEvent.class, mLinkConnectingState, mLinkDisconnectedState);
    	addTransition(LinkDisconnectingEvent.class, mLinkConnectedState, mLinkDisconnectingState);
    	addTransition(LinkDisconnectingEvent.class, mObtainingIPState, mLinkDisconnectingState);
    	addTransition(LinkDisconnectingEvent.class, mLinkConnectingState, mLinkDisconnectingState);
    	addTransition(LinkDisconnectedEvent.class, mAnyState, mLinkDisconnectedState);
    	// LinkDisconnectDoneEvent is the only row that returns the machine to idle.
    	addTransition(LinkDisconnectDoneEvent.class, mLinkDisconnectedState, mIdleState); 
    	setStateTimeout(mLinkDisconnectingState, MAX_DISCONNECT_TIMEOUT_SECS);
    	//no transitions for WifiKeyRequiredEvent, LinkAuthenticatingEvent, LinkAuthenticationFailed
	}

	/**
	 * Every state gets this machine as its owner; mExitState is the final state and appears in no
	 * transition.
	 */
	@Override
	protected void createStates() 
	{
		mIdleState = new IdleState(this);
		mAnyState = new AnyState(this);
		mLinkInitiatedState = new LinkInitiatedState(this);
		mLinkConnectingState = new LinkConnectingState(this);
		mObtainingIPState = new ObtainingIPState(this);
		mLinkConnectedState = new LinkConnectedState(this);
		mLinkDisconnectingState = new LinkDisconnectingState(this);
		mLinkDisconnectedState = new LinkDisconnectedState(this);
		mExitState = new ExitState(this);
	}

	
	@Override
	public AbstractState getInitialState() 
	{
		return mIdleState;
	}

	@Override
	public AbstractState getFinalState() 
	{
		return mExitState;
	}	
	
	/**
	 * Selects which of OMWifiManager's two lock objects acquireLock and releaseLock act on.
	 */
	public enum WifiLock
	{
		WIFI_FULLPOWER_LOCK,
		WIFI_SCAN_LOCK
	}

	/**
	 * Dispatch uses exact class equality, so a subclass of a listed event matches no branch and
	 * yields false. The flag is returned to the base class for the pending transition.
	 */
	@Override
	protected boolean onEvent(StateMachineEvent evt) 
	{
		boolean completeTransition = false;
		
		Class<?> eventClass = evt.getClass();
		
		if (eventClass.equals(LinkInitiatedEvent.class))
			completeTransition = onLinkInitiated((LinkInitiatedEvent)evt);
		else if (eventClass.equals(LinkConnectingEvent.class))
			completeTransition = onLinkConnecting((LinkConnectingEvent)evt);
		else if (eventClass.equals(ObtainIPAddrEvent.class))
			completeTransition = onObtainingIP((ObtainIPAddrEvent)evt);
		else if (eventClass.equals(LinkIPFailedEvent.class))
			completeTransition = onLinkIPFailed((LinkIPFailedEvent)evt);
		else if (eventClass.equals(LinkConnectedEvent.class))
			completeTransition = onLinkConnected((LinkConnectedEvent)evt);
		else if (eventClass.equals(LinkAssociationFailedEvent.class))
			completeTransition = onLinkFailure((LinkAssociationFailedEvent)evt);
		else if (eventClass.equals(WifiKeyRequiredEvent.class))
			completeTransition = onWifiKeyRequired((WifiKeyRequiredEvent)evt);
		else if (eventClass.equals(WifiKeyInvalidEvent.class))
			completeTransition = onWifiKeyInvalid((WifiKeyInvalidEvent)evt);
		else if (eventClass.equals(LinkAuthenticatingEvent.class))
			completeTransition = onLinkAuthenticating((LinkAuthenticatingEvent)evt);
		else if (eventClass.equals(LinkAuthenticationFailed.class))
			completeTransition = onLinkAuthenticationFailed((LinkAuthenticationFailed)evt);
		else if (eventClass.equals(LinkDisconnectingEvent.class))
			completeTransition = onLinkDisconnecting((LinkDisconnectingEvent)evt);
		else if (eventClass.equals(LinkDisconnectedEvent.class))
			completeTransition = onLinkDisconnected((LinkDisconnectedEvent)evt);
		else if (eventClass.equals(LinkDisconnectDoneEvent.class))
			completeTransition = onLinkDisconnectDone((LinkDisconnectDoneEvent)evt);
		
		return completeTransition;
	}
	
	/**
	 * Returns true without notifying, so the callback never hears of link initiation.
	 */
	private boolean onLinkInitiated(LinkInitiatedEvent evt)
	{
		return true;
	}
	
	private boolean onLinkConnecting(LinkConnectingEvent evt)
	{	
		notifyConnectionManager(evt);
		return true;
	}
	
	private boolean onObtainingIP(ObtainIPAddrEvent evt)
	{	
		notifyConnectionManager(evt);
		return true;
	}
	
	private boolean onLinkIPFailed(LinkIPFailedEvent evt)
	{
		notifyConnectionManager(evt);
		return true;
	}	

	private boolean onLinkConnected(LinkConnectedEvent evt)
	{
		// A LinkConnectedEvent arriving while already connected returns false and is not reported
		// again, which keeps the callback from seeing a duplicate connect.
		boolean result = false;
		
		if (getCurrentState() == mLinkConnectedState)
		{
			Log.i(TAG, new Object[] {"already LinkConnected, ignoring duplicate"});
		}
		else
		{
			notifyConnectionManager(evt);
			result = true;
		}
		
		return result;
	}

	private boolean onLinkFailure(LinkAssociationFailedEvent evt)
	{
		notifyConnectionManager(evt);
		return true;
	}
	
	private boolean onWifiKeyRequired(WifiKeyRequiredEvent evt)
	{
		notifyConnectionManager(evt);
		return true;
	}

	private boolean onWifiKeyInvalid(WifiKeyInvalidEvent evt)
	{
		notifyConnectionManager(evt);
		return true;
	}

	private boolean onLinkAuthenticating(LinkAuthenticatingEvent evt)
	{
		notifyConnectionManager(evt);
		return true;
	}

	private boolean onLinkAuthenticationFailed(LinkAuthenticationFailed evt)
	{
		notifyConnectionManager(evt);
		return true;
	}

	private boolean onLinkDisconnecting(LinkDisconnectingEvent evt)
	{
		notifyConnectionManager(evt);
		return true;
	}
	
	private boolean onLinkDisconnected(LinkDisconnectedEvent evt)
	{
		// Returns false while idle, so a stray disconnect neither moves the machine nor reaches
		// the callback.
		boolean completeTransition = false;
		
		if (getCurrentState() == mIdleState)
		{
			//already idle, we don't want to transition to disconnected
		}
		else
		{
			notifyConnectionManager(evt);
			completeTransition = true;
		}
	
		return completeTransition;
	}

	private boolean onLinkDisconnectDone(LinkDisconnectDoneEvent evt)
	{
		// Like onLinkInitiated, this completes the move back to idle without notifying the
		// callback.
		return true;
	}

	/**
	 * With no callback the event is only logged and then lost.
	 */
	private void notifyConnectionManager(WifiLinkEvent evt)
	{
		if (mCallback != null)
			mCallback.onWifiNotification(evt);
		else
			Log.e(TAG, new Object[] {"Unable to notify ConnectionManager on connection progress. Callback is null."});
	}
    
    /**
     * Only starts association; progress arrives later as link events through
     * onWifiLinkNotification.
     */
    public void connect(WiFiNetwork network, Credentials creds)
    {  
    	Log.i(TAG, new Object[] {"associating to access point: ", network.mSsid});     
    	
    	mWifiManager.connect(network, creds);
    	
    	Log.i(TAG, new Object[] {"initiated association procedure"}); 
    }    
    
    public void removeNetwork(WiFiNetwork network)
    {
    	synchronized (this)
    	{
	    	Log.i(TAG, new Object[] {"initiating  disconnect to: ", network.mSsid});
	    	// Tries each method in turn until one succeeds: remove the stored config, then the
	    	// active config, then disable the network on SDK 23+, then disconnect. disableNetwork
	    	// does not update bSuccess, so on SDK 23+ with both removals failed the network is
	    	// disabled and also disconnected.
	    	boolean bSuccess = mWifiManager.removeNetworkConfig(network);
	    	if(!bSuccess)
	    	{
	    		bSuccess = mWifiManager.removeActiveNetworkConfig();
	    	}
	    	if(!bSuccess && DeviceInfo.getAndroidSdkVersion() >= 23)
	    	{
	    		Log.i(TAG, new Object[] {"Disabling Network for MarshMallow and above"});
	    		mWifiManager.disableNetwork(network);
	    	}
	    	if(!bSuccess)
	    		mWifiManager.disconnect();
	    	
    	}
    }  
    	
    public void disconnect()
    {
    	synchronized (this)
    	{
	    	// A failed disconnect is only logged; callers get no result.
	    	boolean bSuccess = mWifiManager.disconnect();
	    	
	    	if (!bSuccess)
	    		Log.e(TAG, new Object[] {"disconnect returns: ", bSuccess});
    	}
    }

    public int getWifiState()
    {
    	return mWifiManager.getWifiState();
    }
    
    public OMDhcpInfo getDhcpInfo()
    {
    	DhcpInfo dhcpInfo = mWifiManager.getDhcpInfo();
    	
    	// Stays null when the manager has no DHCP info, so callers must check it.
    	OMDhcpInfo result = null;
    	
    	if (dhcpInfo != null) {    	
	    	result = new OMDhcpInfo(dhcpInfo.dns1, dhcpInfo.dns2, dhcpInfo.gateway, dhcpInfo.ipAddress, dhcpInfo.leaseDuration, dhcpInfo.serverAddress);	    	
    	}
    	else 
    	{
    		Log.e(TAG, new Object[] {"DHCPInfo is null"});
    	}
    	return result;
    }    
    
    public String  getIpAddress()
    {
    	// Stays "" when there is no connection info.
    	String ipAddress = "";
    	
    	WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
    	
    	if (wifiInfo != null) {
    		ipAddress = StringUtil.ipAddressToString(wifiInfo.getIpAddress());
    	}
    	else
    	{
    		Log.e(TAG, new Object[] {"ConnectionInfo is null!"});
    	}
    	
    	return ipAddress;
    }    
    
    public List<WifiConfiguration> getConfiguredAccessPts()
    {
    	return mWifiManager.getConfiguredAccessPt();
    }
    
    public WifiConfiguration findWifiConfiguration(WiFiNetwork wifiNet)
    {
    	return mWifiManager.findWifiConfiguration(wifiNet);
    }
    
    public int calculateSignalLevel(int rssi, int nLevels)
    {
    	return mWifiManager.calculateSignalLevel(rssi, nLevels);
    }
    
    public boolean delete(WiFiNetwork wifiNet, boolean forceRemove)
    {
    	synchronized (this)
    	{
    		return mWifiManager.delete(wifiNet, forceRemove);
    	}
    }    
    
    public void delete(WifiConfiguration wifiConfig, boolean forceRemove)
    {
    	synchronized (this)
    	{
    		mWifiManager.delete(wifiConfig, forceRemove);
    	}
    }
    
    public boolean isAssociated()
    {
    	return mWifiManager.isAssociated();
    }

    public boolean isConnectedOrConnecting()
    {
    	return mWifiManager.isConnectedOrConnecting();
    }
    
    @SuppressLint("NewApi")
	public OMWifiInfo getConnectionInfo()
    {
    	WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
    	OMWifiInfo omWifiInfo = null;
    	if (null != wifiInfo)
    	{
    		// -1 marks an unknown frequency, both below API 21 and in the fallback object.
    		int frequency = -1;
    		if(DeviceInfo.getAndroidSdkVersion() >= 21) //android 5.0 or above
    			frequency = wifiInfo.getFrequency(); //frequency is available on android 5.0 onwards
    		
    		omWifiInfo = new OMWifiInfo(wifiInfo.getSSID(),
    									wifiInfo.getBSSID(),
    									isHidden(wifiInfo),
    									wifiInfo.getIpAddress(),
    									wifiInfo.getLinkSpeed(),
    									wifiInfo.getMacAddress(),
    									wifiInfo.getNetworkId(),
    									wifiInfo.getRssi(),
    									frequency);
    	}
    	else
    	{
			Log.e(TAG, new Object[] {"getConnectionInfo() is null!"});
    		// Never returns null: without connection info it returns empty SSID/BSSID/MAC strings,
    		// network id -1 and frequency -1.
    		omWifiInfo = new OMWifiInfo("","",false,0,0,"",-1,0,-1);
    	}

		return omWifiInfo;
    }
    
    private boolean isHidden(WifiInfo wifiInfo)
    {
    	boolean isHidden = false;
    	if (null != wifiInfo)
    	{
	    	// Any exception from getHiddenSSID is logged and reported as not hidden.
	    	try 
	    	{
	    		isHidden =  wifiInfo.getHiddenSSID();
	    	} 
	    	catch (Exception ex) 
	    	{
	    		Log.e(TAG, new Object[] {ex.getMessage()});
			}
    	}
    	return isHidden;
    }
    
    public boolean updateKey(WiFiNetwork wifiNet)
    {
    	return mWifiManager.updatekey(wifiNet);
    }
    
    public boolean isPskAvailable(WiFiNetwork wifiNet)
    {
    	return mWifiManager.isPskAvailable(wifiNet);
    }
    
    public boolean acquireLock(WifiLock lock)
    {
    	boolean bRet = false;
    	// Returns the chosen lock's acquire result; both enum values are handled.
    	switch (lock)  
    	{   
    		case WIFI_FULLPOWER_LOCK:	
    			bRet = mWifiManager.mWifiFullPowerLock.acquire();  	    			
    			break;
    		case WIFI_SCAN_LOCK:
    			bRet = mWifiManager.mWifiScanOnlyLock.acquire();
    			break;
    	}
    	
    	return bRet;
    }
    
    public boolean releaseLock(WifiLock lock)
    {
    	boolean bRet = false;
    	switch (lock)
    	{
    		case WIFI_FULLPOWER_LOCK:
    			bRet = mWifiManager.mWifiFullPowerLock.release();
    			break;
    		case WIFI_SCAN_LOCK:
    			bRet = mWifiManager.mWifiScanOnlyLock.release();
    			break;
    	}
    	
    	return bRet;
    }

	@Override 
	public void onWifiLinkNotification(WifiLinkEvent event) 
	{
		// Only in the initiated or connecting state is a LinkDisconnectedEvent held back. It is
		// recorded and posted through the base class with the arguments 2000 and id 90210, and
		// that id is what later removal uses to cancel it.
		if (this.getCurrentState() == mLinkConnectingState || this.getCurrentState() == mLinkInitiatedState) {
			if(event instanceof LinkDisconnectedEvent) {
				//this is to handle multiple disconnect events, we want to consume the 1st instance broadcasted only
				mDelayedEvent = event;
				Log.i(TAG, new Object[] {"Delaying " + event.getName()}); 
				super.postEvent(event, 2000, 90210);
			} else {
				processWifiLinkEvent(event);
			}
		} else {
			processWifiLinkEvent(event);
		}
	}
	
	/**
	 * With a disconnect held back: if the new event's SSID differs from the current state's, the
	 * held disconnect is posted at once and the new event follows. A second LinkDisconnectedEvent
	 * for the same SSID is dropped and the held copy stays queued. Any other event cancels the
	 * held copy, so it is never delivered. Example: connecting to A, a disconnect is held, then
	 * LinkConnected for A arrives, and the disconnect is discarded.
	 */
	private void processWifiLinkEvent(WifiLinkEvent event) {
		if (mDelayedEvent != null) {
			if (isNetworkSwitch(event)) {
				//removing event (serviceId = 90210) from statemachine queue
				removeEvent(90210);
				Log.i(TAG, new Object[] {"Broadcasting delayed LinkDisconnected " + event.getName()}); 
				super.postEvent(mDelayedEvent);
			} else if(event instanceof LinkDisconnectedEvent) {
				Log.i(TAG, new Object[] {"Ignoring second instance of LinkDisconnected"});
				return;
			}
		}
		//removing event (serviceId = 90210) from statemachine queue
		removeEvent(90210);
		mDelayedEvent = null;
		super.postEvent(event);
		return;
	}
	
	/**
	 * Returns false unless the current state carries a WifiLinkPayload. The event's payload is
	 * cast to WifiLinkPayload, so events reaching here are expected to carry one, and the
	 * comparison goes through isSsidSame.
	 */
	private boolean isNetworkSwitch(WifiLinkEvent event) {
		boolean isNetworkSwitch = false;
		AbstractState currentState = this.getCurrentState();
		WiFiNetwork currentNetwork;
		WiFiNetwork connectingNetwork;
		if (currentState != null 
				&& currentState.getPayload() != null 
				&& currentState.getPayload() instanceof WifiLinkPayload) {
			currentNetwork = ((WifiLinkPayload)currentState.getPayload()).getWifiNetwork();
			connectingNetwork = ((WifiLinkPayload)event.getPayload()).getWifiNetwork();
			isNetworkSwitch = (!connectingNetwork.isSsidSame(currentNetwork));
			Log.i(TAG, new Object[] {String.format("Current State :%s , Current Network : %s, Connecting network : %s, isNetworkSwitch : %s", currentState.toString(), currentNetwork.toString(), connectingNetwork.toString(), isNetworkSwitch)});
		}
		return isNetworkSwitch;
	}
	
	/**
	 * Works on the caller's list in place through the iterator, so the list must support removal.
	 * The currently connected SSID is always skipped. An entry is removed, and its Android config
	 * deleted, once the current time has reached its expireTime. For example, with expireTime
	 * 10000 and a current time of 11000 the entry is flushed; at 9000 it is kept.
	 */
	public void removeConfiguredNetworks(List<LazySsidManager.LazySsidInfo> lazyList)
	{
		if (lazyList != null && lazyList.size() > 0)
		{
			long currTime = System.currentTimeMillis();

			OMWifiInfo wifiInfo = getConnectionInfo();
			// Never null, because getConnectionInfo substitutes "" when no connection info is
			// available.
			String currSsid = wifiInfo.getSSID();
		
			Iterator<LazySsidManager.LazySsidInfo> iter = lazyList.iterator();
			while (iter.hasNext())
			{
				LazySsidManager.LazySsidInfo lazyWifi = iter.next();
				long expirationTime = lazyWifi.expireTime;
				if (!lazyWifi.ssid.equals(currSsid) && currTime >= expirationTime)
				{
					Log.i(TAG, new Object[] {"flushing lazy entry ", lazyWifi.toString()});
					iter.remove();
					// removeConfiguration compares against quote-stripped config SSIDs, so lazy
					// entries are expected to hold unquoted SSIDs.
					this.removeConfiguration(lazyWifi.ssid);
				}
			}
		}
	}
	
	private void removeConfiguration(String ssid)
	{
		// A null or empty SSID deletes nothing. Every configured entry whose unquoted SSID matches
		// is deleted, including duplicates, and forceRemove is false.
		if (ssid != null && ssid.length() > 0)
		{
			List<WifiConfiguration> configuredAPList = getConfiguredAccessPts();			
			
			if (configuredAPList != null && configuredAPList.size() > 0)
			{
				for (WifiConfiguration wifiConfig : configuredAPList)
				{
					//strip the quotes from Android's configured network SSID since 
					//we want to compare apples to apples
					String configSsid = WiFiNetwork.stripSsidQuotes(wifiConfig.SSID);
					if (configSsid.equals(ssid))
					{
						Log.i(TAG, new Object[] {"removing ssid from Android ", ssid});
						this.delete(wifiConfig, false);
					}	
				}
				
			}
		}
	}

	/**
	 * Receives every event that onEvent forwards through notifyConnectionManager.
	 */
	public interface IWifiSMNotification
	{
		public void onWifiNotification(WifiLinkEvent evt);
	}


	public void setNetworkConfigStore(ISMCNetworkConfigStore networkConfigStore)
	{
		// mWifiManager is always assigned in the constructor.
		if(null != mWifiManager)
		{
			mWifiManager.setNetworkConfigStore(networkConfigStore);
		}
	}

	public void uninitialize()
	{
		// Shares this object's monitor with removeNetwork, disconnect and delete, so it cannot
		// interleave with them. mIsInitialized is not cleared here, so a later initialize call
		// does nothing.
		synchronized (this)
    	{
			mWifiManager.uninitialize();
    	}
		
	}


}
