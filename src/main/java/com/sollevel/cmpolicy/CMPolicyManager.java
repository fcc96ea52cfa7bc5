package com.sollevel.cmpolicy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumAuthenticationMethod;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumOMNetworkType;
import com.sollevel.data.AutoRedirectConfig;
import com.sollevel.data.Config;
import com.sollevel.data.InflightUrlMap;
import com.sollevel.data.IpassDirectoryRecord;
import com.sollevel.data.PolicyStoreParser;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMConnectionProgressEvent;
import com.sollevel.events.OMPolicyLoadedEvent;
import com.sollevel.events.OMPreConnectEvent;
import com.sollevel.events.OMPreLoginEvent;
import com.sollevel.events.OMProceedConnectEvent;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.uicallbacks.ICMPolicyAlertCallback;
import com.sollevel.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Handles all policies that need to be applied as part of the connection management component.
 * Policies are read from policy files specific to different policies.
 * The callback 'ICMPolicyAlertCallback' is passed into individual policy classes as required to display
 * an alert.
 */
@SuppressLint("StaticFieldLeak")
public class CMPolicyManager implements CMPolicyInterface {
    /**
     * Log tag shared by every message this class writes.
     */
    private static final String TAG = "OM.CMPolicyManager";

    /**
     * Static so the probe policy, built inside the private constructor, can read it; it holds
     * whatever context initialize last stored.
     */
    private static Context mContext;
    private ICMPolicyAlertCallback mPolicyAlertCallback = null;

    /**
     * Lazily created single shared instance, see getInstance.
     */
    private static CMPolicyManager sCMPolicyManager = null;
    private Map<String, PolicyStoreInfo> mPolicyStores = null;

    private RoamingAlertPolicy mRoamingPolicy = null;
    private TimeoutPolicy mTimeoutPolicy = null;
    private HTTPSSecurityPolicy mTlsSecurityPolicy = null;
    private AutoRedirectPolicy mAutoRedirectPolicy = null;
    private SslErrorPolicy mSslErrorPolicy = null;
    private InflightPolicy mInflightPolicy = null;
    private LoginErrorPolicy mLoginErrorPolicy = null;
    private ProbePolicy mProbePolicy = null;
    private ConnectivityEventListener mConnectivityEventListener = null;
    private PreConnectEventListener mPreConnectEventListener = null;
    private PreLoginEventListener mPreLoginEventListener = null;


    private CMPolicyManager() {
        // Keyed by policy file name, so a reload of the same file replaces its entry rather than
        // adding a second one.
        mPolicyStores = new HashMap<String, PolicyStoreInfo>();
        mRoamingPolicy = new RoamingAlertPolicy();
        mTimeoutPolicy = new TimeoutPolicy();
        mTlsSecurityPolicy = new HTTPSSecurityPolicy();
        mAutoRedirectPolicy = new AutoRedirectPolicy();
        mSslErrorPolicy = new SslErrorPolicy();
        mInflightPolicy = new InflightPolicy();
        mLoginErrorPolicy = new LoginErrorPolicy();
        // Rebuilt by initialize, which has the context.
        mProbePolicy = new ProbePolicy(mContext);
        mConnectivityEventListener = new ConnectivityEventListener();
        mPreConnectEventListener = new PreConnectEventListener();
        mPreLoginEventListener = new PreLoginEventListener();
    }

    /**
     * Creates the shared instance on first call and returns the same one afterwards.
     */
    public static CMPolicyManager getInstance() {
        if (sCMPolicyManager == null)
            sCMPolicyManager = new CMPolicyManager();
        return sCMPolicyManager;
    }

    /**
     * Initializes the CMPolicyManager.
     *
     * @param context        - application context.
     * @param policyCallback - UI callback
     */
    public void initialize(Context context, ICMPolicyAlertCallback policyCallback) {
        // Stored before the policies load because loadPolicyFiles, the connection handlers and
        // reinit all read these fields.
        mContext = context;
        mPolicyAlertCallback = policyCallback;
        mRoamingPolicy.initialize(context, policyCallback);
        mTimeoutPolicy.initialize(context);
        mTlsSecurityPolicy.initialize(context);
        mAutoRedirectPolicy.initialize(context);
        mSslErrorPolicy.initialize(context);
        mInflightPolicy.initialize(context);
        mLoginErrorPolicy.initialize(context);
        mProbePolicy = new ProbePolicy(context);
        mProbePolicy.initialize();
        // Listeners are subscribed before the files are read, then OMPolicyLoadedEvent is
        // broadcast only after every policy has loaded.
        registerListeners();
        loadPolicyFiles(mContext);

        EventCenter.getInstance().broadcast(new OMPolicyLoadedEvent());
    }

    /**
     * Method to register for Connectivity and PreConnect/PreLogin Events
     */
    void registerListeners() {
        // Unsubscribing first keeps a repeated call from leaving a listener subscribed twice.
        unRegisterListener();
        EventCenter.getInstance().subscribe(OMConnectionProgressEvent.class, mConnectivityEventListener);
        EventCenter.getInstance().subscribe(OMPreConnectEvent.class, mPreConnectEventListener);
        EventCenter.getInstance().subscribe(OMPreLoginEvent.class, mPreLoginEventListener);
    }

    /**
     * Method to Unregister for Connectivity and PreConnect/PreLogin Events.
     */
    void unRegisterListener() {
        EventCenter.getInstance().unsubscribe(mConnectivityEventListener);
        EventCenter.getInstance().unsubscribe(mPreConnectEventListener);
        EventCenter.getInstance().unsubscribe(mPreLoginEventListener);
    }

    /**
     * Method to handle actions on Connectivity
     *
     * @param evt - OMConnectionProgressEvent object
     */
    void onConnectionInfoAvailable(OMConnectionProgressEvent evt) {

        switch (evt.getStatus()) {
            case CONNECTED:
                Log.i(TAG, "connection type is ", evt.getNetworkType());
                // Session control applies only to WiFi that uses GIS access, is not forced
                // auto-connect and is not exclusive.
                boolean shouldControlSession = false;
                if (evt.getNetworkType() == EnumOMNetworkType.WIFI) {
                    WiFiNetwork wiFiNetwork = (WiFiNetwork) evt.getNetwork();
                    String dirId = wiFiNetwork.getDirID();

                    boolean isForceAutoConnect = false;
                    // With no directory record for the network, it is treated as not forced
                    // auto-connect.
                    IpassDirectoryRecord directoryRecord = Config.getInstance(mContext).getDirectoryRecord(dirId);
                    if (directoryRecord != null) {
                        isForceAutoConnect = directoryRecord.getForcedAutoConnect();
                    }

                    if ((wiFiNetwork.getAccessType() == EnumAuthenticationMethod.GIS) && !isForceAutoConnect) {
                        shouldControlSession = !wiFiNetwork.isExclusive();
                    }

                    if (shouldControlSession) {
                        Log.i(TAG, "starting wifi session control");
                        // Starts only when the timeout is enabled and no session control is
                        // already running, so repeated CONNECTED events do not start it twice.
                        if (getWIFISessionLimit().isTimeoutEnabled()) {
                            if (!getWIFISessionLimit().isSessionControlRunning()) {
                                getWIFISessionLimit().startControl(mContext);
                            }
                        }
                    }
                }
                break;
            case DISCONNECTED:
                if (evt.getNetworkType() == EnumOMNetworkType.WIFI) {
                    Log.i(TAG, "network disconnected");
                    // On any WiFi disconnect the alert is cancelled, the running flag cleared and
                    // listeners told with the "disconnect" extra.
                    getWIFISessionLimit().cancelAlert(mContext);
                    Intent sessionIntent = new Intent("com.iPass.OpenMobile.intent.Session");
                    getWIFISessionLimit().setSessionControlRunning(false);
                    sessionIntent.putExtra("com.iPass.OpenMobile.SESSION_LIMIT_EVENT", "disconnect");
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(sessionIntent);
                }
                break;
            default:
        }
    }

    /**
     * Retrieves {@link WifiSessionLimit} policy object.
     *
     * @return the {@link WifiSessionLimit} policy object.
     */
    public WifiSessionLimit getWIFISessionLimit() {
        // Returns a new object on every call; nothing here caches it.
        return new WifiSessionLimit();
    }

    /**
     * Method to handle actions Post PreConnect Event
     *
     * @param evt - OMPreConnectEvent object
     */
    private void handlePreconnectEvent(OMPreConnectEvent evt) {
        // Lets the roaming policy resume the connection later with the network and mode it passes
        // back.
        RoamingAlertPolicy.IProceedConnectionCallback procCallback = new RoamingAlertPolicy.IProceedConnectionCallback() {
            @Override
            public void proceedConnect(WiFiNetwork wifiNetwork, EnumConnectionMode connMode) {
                continueProcessing(wifiNetwork, connMode);
            }
        };

        // A true result means the roaming policy lets the connection go ahead at once.
        if (mRoamingPolicy.processPreconnectEvent(evt, procCallback)) {
            continueProcessing(evt.getWifiNetwork(), evt.getConnectionMode());
        }
    }

    /**
     * Method to handle actions Post PreLogin Event
     *
     * @param evt - OMPreLoginEvent object
     */
    private void handlePreloginEvent(OMPreLoginEvent evt) {
        mRoamingPolicy.processPreloginEvent(evt);
    }

    /**
     * Called after handling the preconnect event; broadcasts the proceed-connect event
     * unless the alert callback handles the network.
     *
     * @param wifiNetwork - WiFiNetworkinfo object
     * @param connMode    - Connection mode
     */
    void continueProcessing(WiFiNetwork wifiNetwork, EnumConnectionMode connMode) {
        // Without an alert callback no proceed event is broadcast at all. A true return means the
        // callback handles the network itself.
        if (mPolicyAlertCallback != null) {
            if (!mPolicyAlertCallback.handlePreConnectEvent(wifiNetwork)) {
                EventCenter.getInstance().broadcast(new OMProceedConnectEvent(wifiNetwork, connMode));
            }
        }
    }

    /**
     * This method co-ordinates with parser to load policywise xml files.
     *
     * @param ctxt - application context
     */
    public void loadPolicyFiles(Context ctxt) {

        // Each listed file is parsed on its own. A missing file is skipped and a failing one is
        // logged without stopping the rest.
        List<String> policies = Config.getInstance(ctxt).getPolicyFilesList();
        for (String policy : policies) {
            try {
                String path = Config.getProfilePath();

                File file = new File(path, policy);
                if (file.exists()) {
                    FileInputStream fis = null;

                    try {
                        fis = new FileInputStream(file);
                        PolicyStoreParser parser = new PolicyStoreParser(new PolicyStoreParser.ICMPolicyStore() {
                            @Override
                            public void addStoreInfo(String file, String id, String dlimitor, String version) {
                                // The parser reports store details through this callback; a later
                                // report for the same file name overwrites the earlier one.
                                mPolicyStores.put(file, new PolicyStoreInfo(file, id, version, dlimitor));
                            }
                        }, policy);
                        parser.readXML(fis);
                    } catch (Exception e) {
                        Log.e(TAG, new Object[]{"Exception:", e.getMessage()});
                    } finally {
                        // Closed in finally so a parse failure does not leave the stream open.
                        close(fis);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds one "&policyid=" pair per store, e.g. id "A", delimiter "_", version "3" gives
     * "&policyid=A_3". Order follows the HashMap and is not fixed. Empty when no stores loaded.
     */
    public String getPolicyIds() {
        StringBuilder buffer = new StringBuilder();

        if (mPolicyStores != null) {
            for (PolicyStoreInfo info : mPolicyStores.values()) {
                String policyInfo = info.getId();
                // getId never returns null because it concatenates, and a null part shows up as
                // the text "null". Only an all-empty id is skipped.
                if (policyInfo != null && policyInfo.length() > 0)
                    buffer.append("&policyid=").append(policyInfo);
            }
        }
        Log.i(TAG, new Object[]{"Returning policyids= " + buffer.toString()});
        return buffer.toString();
    }

    /**
     * Close errors are logged and not rethrown.
     */
    private void close(FileInputStream fis) {
        if (fis != null) {
            try {
                fis.close();
            } catch (IOException io) {
                Log.e(TAG, new Object[]{"IOException: ", io.getMessage()});
            }
        }
    }

    public void reinit() {
        mRoamingPolicy.initialize(mContext, mPolicyAlertCallback);

        // Cleared before reloading so stores whose files are no longer listed drop out of
        // getPolicyIds.
        mPolicyStores.clear();
        loadPolicyFiles(mContext);

        mTlsSecurityPolicy.initialize(mContext);
        mTimeoutPolicy.initialize(mContext);
        mAutoRedirectPolicy.initialize(mContext);
        mSslErrorPolicy.initialize(mContext);
        mInflightPolicy.initialize(mContext);
        mLoginErrorPolicy.initialize(mContext);
        mProbePolicy.initialize();

        WifiSessionLimit wifiSessionLimit = getWIFISessionLimit();
        // If the reloaded policy turned the timeout off, running session control is stopped and
        // listeners notified. This intent carries no session limit extra.
        if (!wifiSessionLimit.isTimeoutEnabled()) {
            if (wifiSessionLimit.isSessionControlRunning()) {
                wifiSessionLimit.cancelAlert(mContext);
                wifiSessionLimit.setSessionControlRunning(false);

                Intent sessionIntent = new Intent("com.iPass.OpenMobile.intent.Session");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(sessionIntent);
            }
        }
        // Broadcast after every reload so subscribers can re-read policy values.
        EventCenter.getInstance().broadcast(new OMPolicyLoadedEvent());
    }

    /**
     * Checks if a particular network is roaming or not.
     *
     * @param network
     * @return - true, if network is a roaming network. false, otherwise
     */
    public boolean isRoaming(WiFiNetwork network) {
        return mRoamingPolicy.isRoaming(network);
    }

    /**
     * Get {@link Timeout} object to be used for setting timeout on connections.
     *
     * @param networkName - name of network
     * @param type        - type of timeout
     * @return {@link com.sollevel.cmpolicy.TimeoutPolicy.Timeout} object
     */
    public TimeoutPolicy.Timeout getTimeout(String networkName, TimeoutPolicy.Type type) {
        return mTimeoutPolicy.getTimeout(networkName, type);
    }

    /**
     * Get the list of TLS protocols supported.
     *
     * @param networkName: network SSID
     * @return : an array of TLS protocols
     */
    public String[] getTLSProtocols(String networkName) {
        return mTlsSecurityPolicy.getTLSProtocols(networkName);
    }

    /**
     * Get the map containing the inflight urls for a given network.
     *
     * @param networkName - network SSID
     * @return - InflightUrlMap object
     */
    public InflightUrlMap getUrlMap(String networkName) {
        return mInflightPolicy.getInFlightUrlMap(networkName);
    }

    /**
     * Get whether an AmIon call is required for the network and error code.
     *
     * @param networkName - name of network
     * @param errorCode   - the error code
     * @return boolean indicating if AmIon call is required
     */
    public boolean isAmIonRequired(String networkName, int errorCode) {
        return mLoginErrorPolicy.isAmIonRequired(networkName, errorCode);
    }

    /**
     * Whether Auto redirect is enabled for the SSID
     *
     * @param networkSSID networkSSID
     * @param type        auto redirect type
     * @return boolean redirect enabled
     */
    public boolean isAutoRedirectEnabled(String networkSSID, AutoRedirectPolicy.Type type) {
        boolean isEnabled = false;
        List<AutoRedirectConfig> AutoRedirectConfigList = mAutoRedirectPolicy.getAutoRedirectConfig(networkSSID);
        if (AutoRedirectConfigList == null) {
            return isEnabled;
        }
        // The first entry matching the type decides; no list or no match yields false.
        for (AutoRedirectConfig config : AutoRedirectConfigList) {
            if (config.getType() == type) {
                isEnabled = config.getIsEnabled();
                break;
            }
        }
        return isEnabled;
    }

    /**
     * Whether Ignore SSL error is set for the SSID
     *
     * @param networkSSID networkSSID
     * @param type        ErrorType SSL error
     * @return boolean ssl ignore or not
     */
    public boolean isIgnoreSslError(String networkSSID, SslErrorPolicy.Type type) {
        List<SslErrorPolicy.SslConfig> sslConfigList = mSslErrorPolicy.getSslConfig(networkSSID);
        if (sslConfigList == null) {
            return false;
        }
        // The first entry matching the error type decides; no list or no match means the error is
        // not ignored.
        for (SslErrorPolicy.SslConfig config : sslConfigList) {
            if (config.getErrorType() == type) {
                return config.shouldIgnore();
            }
        }
        return false;
    }

    /**
     * Get list of featured configured by manufacturers,
     * which excludes the defined models from the probe.
     *
     * @return List of manufacturers models to exclude for probe.
     */
    public List<ProbePolicy.Manufacturer> getProbeExcludedManufacturers() {
        return mProbePolicy.getProbeExcludedManufacturers();
    }

    // connectivity event callback
    private class ConnectivityEventListener extends OMEventReceiver<OMConnectionProgressEvent> {
        @Override
        public void onEvent(OMConnectionProgressEvent evt) {
            // Null events are ignored here and in the two listeners below.
            if (evt != null)
                onConnectionInfoAvailable(evt);
        }
    }

    // pre-connect event callback
    private class PreConnectEventListener extends OMEventReceiver<OMPreConnectEvent> {
        @Override
        public void onEvent(OMPreConnectEvent evt) {
            if (evt != null)
                handlePreconnectEvent(evt);
        }
    }

    // pre-login event callback
    private class PreLoginEventListener extends OMEventReceiver<OMPreLoginEvent> {
        @Override
        public void onEvent(OMPreLoginEvent evt) {
            if (evt != null)
                handlePreloginEvent(evt);
        }
    }

    /**
     * One loaded policy store, as reported by the parser.
     */
    class PolicyStoreInfo {
        private String mFile = null;
        private String mId = null;
        private String mVersion = null;
        private String mDelimiter = null;

        private PolicyStoreInfo(String file, String id, String version, String dlimitor) {
            mFile = file;
            mId = id;
            mVersion = version;
            mDelimiter = dlimitor;
        }

        private String getId() {
            // Id, delimiter and version joined with no separator of its own.
            return mId + mDelimiter + mVersion;
        }
    }
}
