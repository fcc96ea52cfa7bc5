package com.fendatro.smartconnect.connection;

import android.os.Handler;

import com.fendatro.smartconnect.SMCException;
import com.fendatro.smartconnect.connection.SMCConnectionManager.ISMCConnectionAvailableListener;
import com.fendatro.smartconnect.connection.SMCConnectionManager.ISMCConnectionListener;
import com.fendatro.smartconnect.connection.SMCConnectionManager.ISMCNetworksListener;
import com.fendatro.smartconnect.connection.SMCConnectionManager.ISMCSignalLevelListener;
import com.fendatro.smartconnect.connection.SMCConnectionManager.ISMCWifiStateListener;

/**
 * Interface to connection manager. 
 * The main responsibility of connection manager is to connect to one of those (if available) networks configured by IT Policy, 
 * maintain connection at IP layer and, 
 * allow users to log off if required. Application must implement ISMCConnectionListener to get the updates.
 *
 */
public interface ISMCConnectionManager
{
   
    /**
     * Start the connection to a network that has been configured by IT Policy.  
     * The ISMCConnectionListener should be implemented by the user to get the updates about the connection status change.
     * Application can use getReachabilityState() method of the connection manager to check for internet connectivity.
     * 
     * @param network represents a WiFi Network the device is supposed to use for connection
     * @throws SMCException if passed in network is invalid
     * @return true if SMCWiFiNetwork is valid and connection process initiated successfully, false otherwise
     */
    boolean connect(SMCWiFiNetwork network) throws SMCException;
    
    /**
     * Disconnect from the network that was connected earlier.  
     *   
     * @param network represents a WiFi Network the device is supposed to use for disconnection
     * @throws SMCException if passed in network is invalid
     * @return true if SMCWiFiNetwork is valid and network disconnection process initiated successfully, false otherwise
     */
    boolean disconnect(SMCWiFiNetwork network) throws SMCException;

    /**
     * Returns a boolean like the other control calls here; the shown code gives the argument no
     * range.
     */
    boolean retryConnection(int exponentialBackoffFactor);

    /**
     * Paired with isAutoConnectEnabled(), which reports the resulting setting.
     */
    boolean enableAutoConnect(boolean wifiSetting);
    
    /**
     * Get the state of current auto connection setting.
     * 
     * @return true if auto connection is enabled
     */    
    boolean isAutoConnectEnabled();

    /**
     * Set the state of wifi.
     * 
     * @param bool true to enable the wifi. 
     */    
    boolean enableWiFi(boolean bool);
    
    
    /** This function starts scanning for WiFi networks.
     *  It is typically used when an application needs an update of "Available Networks".  
     *  Applications interested in consuming available network update should implement ISMCNetworksListener. 
     */
    void startScanForNetworks();
    
   /**This will return the list of available networks discovered by last network scan - @see startScanForNetworks().
    * <br /> 
    * Note: the networks list fetched is based on the update coming through listener: ISMCNetworksListener. <br />
    *  
    * @return {@link SMCNetworkList}
    * @throws SMCException 
    */
    SMCNetworkList getNetworks() throws SMCException;

    /**
     * Get the state of current active connection, if any.
     * 
     * @return null if there is no active connection
     */
    SMCNetwork getActiveNetwork();
    
    /**
     * Returns the current WiFi state. 
     * 
     * @return one of {@link SMCStatusCode.WifiStatusCode} 
     */
    int getWiFiState();
    
    /**
     * This method will remove the old network key and update the network key for the provided "SMCWiFiNetwork" object
     * 
     * @param network for which preShared key should be updated. If 'network' is null or it is not associated with Wi-Fi interface no operations are done and method returns false. 
     * 
     * @return true if the operation is successful false otherwise
     * 
     * Note:: If the network is provided as currently connected network it might result in disconnection of the network
     */
    boolean  updateNetworkKey(SMCWiFiNetwork network);
    
    /**
     * This method will remove the preShared key for the provided "SMCWiFiNetwork" object
     * 
     * @param network for which preShared key should be removed. If 'network' is null or it is not associated with Wi-Fi interface no operations are done and method returns false. 
     * 
     * @return true if the operation is successful/existing false otherwise
     * 
     * NOTE:: If the network is provided as currently connected network it WILL result into disconnection of currently connected N/W
     */
    boolean  deleteNetworkKey(SMCWiFiNetwork network);
    
    
    /**
     * Register a receiver for ISMCConnectionListener internal broadcast, to be notified of any connection status change.
     */    
    void registerConnectionStatusListener(ISMCConnectionListener connectionListener);

    /**
     * Register a receiver for ISMCConnectionListener internal broadcast, to be notified of any connection status change.
     * @param handler If you would like to handle the update with a handler on particular thread, you can pass it, otherwise null to use an SDK specific AsyncThread.
     */    
    void registerConnectionStatusListener(ISMCConnectionListener connectionListener, Handler handler);

    /**
     * Register a receiver for ISMCConnectionAvailableListener internal broadcast to get connection events.
     */    
    void registerConnectionListener(ISMCConnectionAvailableListener connectionListener) throws SMCException;

    /**
     * Register a receiver for ISMCConnectionAvailableListener internal broadcast to get connection events.
     * @param handler If you would like to handle the update with a handler on particular thread, you can pass it, otherwise null to use an SDK specific AsyncThread.
     */    
    void registerConnectionListener(ISMCConnectionAvailableListener connectionListener, Handler handler) throws SMCException;

    
    /**
     * Register a receiver for ISMCNetworksListener internal broadcast to get available network updates.
     */    
    void registerNetworksListener(ISMCNetworksListener networksListener);

    /**
     * Register a receiver for ISMCNetworksListener internal broadcast to get available network updates.
     * @param handler If you would like to handle the update with a handler on particular thread, you can pass it, otherwise null to use an SDK specific AsyncThread.
     */    
    void registerNetworksListener(ISMCNetworksListener networksListener, Handler handler);

    
    /**
     * Register a receiver for ISMCSignalLevelListener internal broadcast to get signal level update.
     */    
    void registerSignalLevelListener(ISMCSignalLevelListener signalLevelListener);

    
    /**
     * Register a receiver for ISMCSignalLevelListener internal broadcast to get signal level update.
     * @param handler If you would like to handle the update with a handler on particular thread, you can pass it, otherwise null to use an SDK specific AsyncThread.
     */    
    void registerSignalLevelListener(ISMCSignalLevelListener signalLevelListener, Handler handler);

    /**
     * Register a receiver for ISMCWifiStateListener internal broadcast to get Wifi state updates.
     */    
    void registerWifiStateListener(ISMCWifiStateListener listener);
    
    /**
     * Register a receiver for ISMCWifiStateListener internal broadcast to get Wifi state intent on specific Handler thread.
     * @param handler If you would like to handle the update with a handler on particular thread, you can pass it, otherwise null to use an SDK specific AsyncThread.
     */
    void registerWifiStateListener(ISMCWifiStateListener wifiStateListener, Handler handler);
    
    /**
     * Unregister any registered receiver for connection status ISMCConnectionListener internal broadcast.
     */    
    void removeConnectionListener(ISMCConnectionListener connectionListener);

    /**
     * The no-argument overloads here and below take no listener. A caller that wants a specific
     * listener removed uses the overload that names it.
     */
    void removeConnectionListener();

    /**
     * Unregister any registered receiver for signal level ISMCSignalLevelListener internal broadcast.
     */    
    void removeSignalLevelListener(ISMCSignalLevelListener signalLevelListener);

    void removeSignalLevelListener();

    
    /**
     * Unregister any registered receiver for available networks ISMCNetworksListener internal broadcast.
     */    
    void removeNetworksListener(ISMCNetworksListener networksListener);

    void removeNetworksListener();

    
    /**
     * Unregister any registered receiver for Wifi state ISMCWifiStateListener internal broadcast.
     */    
    void removeWifiStateListener(ISMCWifiStateListener wifiStateListener);

    void removeWifiStateListener();
    
    /**
     * Unregister any registered receiver for connection status ISMCConnectionAvailableListener internal broadcast.
     */    
    void unregisterConnectionListener(ISMCConnectionAvailableListener connectionListener) throws SMCException;
    
    /**
     * Returns the current state of the user connection. 
     * 
     * @return {@link SMCConnectionState}
     */
    SMCConnectionState getConnectionState();
    
    /**
     * The method connect() refers callers to for checking internet connectivity once connected.
     */
    SMCReachabilityState getReachabilityState();

    /**
     * Paired with getMinimumRankingThreshold(), which reads the value back.
     */
    void setMinimumRankingThreshold(int rankForBusinessCustomer);

    void setNetworkConfigStore(ISMCNetworkConfigStore storeObject);
    /**
     * Deprecated. Any caller still using it gets a compiler deprecation warning.
     */
    @Deprecated
    void setDefaultCredentials(String userName, String password, String realm, String clientIdentity);    
    void setTncAccepted(boolean userAccepted);

    /**
     * The set...Listener methods declare SMCException. The register... methods for networks,
     * signal level and Wi-Fi state do not, so callers switching between the two forms must handle
     * the difference.
     */
    void setAvailableNetworksListener(ISMCNetworksListener handler) throws SMCException;

    void setConnectionStateListener(ISMCConnectionListener handler) throws SMCException;
    void setSignalLevelListener(ISMCSignalLevelListener handler) throws SMCException;
    void setWifiStateListener(ISMCWifiStateListener handler) throws SMCException;

    void resetCaptchaPollingTime();

    int getMinimumRankingThreshold();

    boolean getAutoConnectEligibility();
   
}
