package com.sollevel.conn;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.fendatro.smartconnect.connection.ISMCNetworkConfigStore;
import com.sollevel.accumulator.DataAccumulator;
import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.accumulator.OMLeafAccumulator;
import com.sollevel.auth.AuthNetworkRecord;
import com.sollevel.auth.AuthNotification;
import com.sollevel.auth.IAuthenticator;
import com.sollevel.auth.devicescape.DSRegistrar;
import com.sollevel.auth.devicescape.IDSAuthenticator;
import com.sollevel.auth.fhis.data.FhisData;
import com.sollevel.auth.fhis.data.FhisLoginData;
import com.sollevel.auth.gis.CaptchaNotification;
import com.sollevel.auth.gis.GisAuthNotification;
import com.sollevel.auth.gis.ICaptchaAuthenticator;
import com.sollevel.cmpolicy.AutoRedirectPolicy;
import com.sollevel.cmpolicy.CMPolicyManager;
import com.sollevel.cmpolicy.TimeoutPolicy;
import com.sollevel.conn.amion.TestAmIOn;
import com.sollevel.conn.events.AbortThemisProbeEvent;
import com.sollevel.conn.events.AmIOnFailureEvent;
import com.sollevel.conn.events.CancelConnectionEvent;
import com.sollevel.conn.events.ConnectRequestEvent;
import com.sollevel.conn.events.ConnectionFailedEvent;
import com.sollevel.conn.events.DisconnectDoneEvent;
import com.sollevel.conn.events.DisconnectRequestEvent;
import com.sollevel.conn.events.IPAcquiredEvent;
import com.sollevel.conn.events.LinkLocalEvent;
import com.sollevel.conn.events.LoginEvent;
import com.sollevel.conn.events.LoginFailedEvent;
import com.sollevel.conn.events.LoginSuccessEvent;
import com.sollevel.conn.events.LogoutCompleteEvent;
import com.sollevel.conn.events.LogoutEvent;
import com.sollevel.conn.events.MdsConnectedEvent;
import com.sollevel.conn.events.MdsDisconnectedEvent;
import com.sollevel.conn.events.PreAmIonEvent;
import com.sollevel.conn.events.PreAuthEvent;
import com.sollevel.conn.events.StartThemisProbeEvent;
import com.sollevel.conn.events.TestAmIOnEvent;
import com.sollevel.conn.events.WaitForThemisStatusEvent;
import com.sollevel.conn.events.WalledGardenEvent;
import com.sollevel.conn.events.WifiConnectedEvent;
import com.sollevel.conn.events.WifiDisconnectedEvent;
import com.sollevel.conn.events.WifiDisconnectingEvent;
import com.sollevel.conn.events.WifiTransportRequestEvent;
import com.sollevel.conn.mds.MdsNetwork;
import com.sollevel.conn.mds.MdsUtil;
import com.sollevel.conn.payload.AssociationFailedPayload;
import com.sollevel.conn.payload.ConnectRequestPayload;
import com.sollevel.conn.payload.ConnectivityPayload;
import com.sollevel.conn.payload.DisconnectPayload;
import com.sollevel.conn.payload.IPAcquiredPayload;
import com.sollevel.conn.payload.LoginPayload;
import com.sollevel.conn.payload.LoginResultPayload;
import com.sollevel.conn.payload.PreAuthActionPayload;
import com.sollevel.conn.payload.ServiceCheckPayload;
import com.sollevel.conn.payload.TestAmIOnPayload;
import com.sollevel.conn.payload.WalledGardenPayload;
import com.sollevel.conn.states.AmIOnFailedState;
import com.sollevel.conn.states.ConnectingState;
import com.sollevel.conn.states.ConnectionFailedState;
import com.sollevel.conn.states.ExitState;
import com.sollevel.conn.states.IPAcquiredState;
import com.sollevel.conn.states.IdleState;
import com.sollevel.conn.states.LinkLocalState;
import com.sollevel.conn.states.LoggingInState;
import com.sollevel.conn.states.LoggingOutState;
import com.sollevel.conn.states.LoginFailedState;
import com.sollevel.conn.states.LoginSuccessState;
import com.sollevel.conn.states.LogoutDoneState;
import com.sollevel.conn.states.MdsConnectedState;
import com.sollevel.conn.states.MdsDisconnectedState;
import com.sollevel.conn.states.PreAmIonState;
import com.sollevel.conn.states.PreAuthState;
import com.sollevel.conn.states.TestAmIOnState;
import com.sollevel.conn.states.ThemisProbingState;
import com.sollevel.conn.states.WaitForThemisStatusState;
import com.sollevel.conn.states.WalledGardenState;
import com.sollevel.conn.states.WifiConnectedState;
import com.sollevel.conn.states.WifiDisconnectedState;
import com.sollevel.conn.states.WifiDisconnectingState;
import com.sollevel.conn.states.WifiTransportRequestState;
import com.sollevel.conn.util.ConnectionAccumulatorHelper;
import com.sollevel.conn.util.LazySsidManager;
import com.sollevel.conn.util.NetLocationHelper;
import com.sollevel.conn.util.NetworkUtil;
import com.sollevel.conn.wlan.OMDhcpInfo;
import com.sollevel.conn.wlan.OMWifiInfo;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.conn.wlan.WifiStateMachine;
import com.sollevel.conn.wlan.events.LinkAssociationFailedEvent;
import com.sollevel.conn.wlan.events.LinkAuthenticatingEvent;
import com.sollevel.conn.wlan.events.LinkAuthenticationFailed;
import com.sollevel.conn.wlan.events.LinkConnectedEvent;
import com.sollevel.conn.wlan.events.LinkConnectingEvent;
import com.sollevel.conn.wlan.events.LinkDisconnectedEvent;
import com.sollevel.conn.wlan.events.LinkDisconnectingEvent;
import com.sollevel.conn.wlan.events.LinkIPFailedEvent;
import com.sollevel.conn.wlan.events.LinkInitiatedEvent;
import com.sollevel.conn.wlan.events.ObtainIPAddrEvent;
import com.sollevel.conn.wlan.events.WifiKeyInvalidEvent;
import com.sollevel.conn.wlan.events.WifiKeyRequiredEvent;
import com.sollevel.conn.wlan.events.WifiLinkEvent;
import com.sollevel.conn.wlan.payload.WifiLinkPayload;
import com.sollevel.constants.EnumAppVisibilityDuringConnection;
import com.sollevel.constants.EnumAssociationFailReason;
import com.sollevel.constants.EnumAuthenticationMethod;
import com.sollevel.constants.EnumConnectSuccessReason;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumConnectionState;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.data.ApplicationPrefs;
import com.sollevel.data.Config;
import com.sollevel.data.DsPref;
import com.sollevel.data.EventReciverClientHistory;
import com.sollevel.data.InflightUrlMap;
import com.sollevel.data.IpassNwListStore;
import com.sollevel.data.IpassNwRecord;
import com.sollevel.data.IpassNwRecordList;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.eventcenter.EventManager;
import com.sollevel.eventcenter.OnActivationEvent;
import com.sollevel.events.AppVisibilityEvent;
import com.sollevel.events.OMAuthenticatorEvent;
import com.sollevel.events.OMConnectionEvent;
import com.sollevel.events.OMConnectivityEvent;
import com.sollevel.events.OMIgnoreConnectEvent;
import com.sollevel.events.OMLoginEvent;
import com.sollevel.events.OMPreConnectEvent;
import com.sollevel.events.OMProceedConnectEvent;
import com.sollevel.events.OMProvisionEvent;
import com.sollevel.events.OMRecordConnectionEvent;
import com.sollevel.events.ThemisProbeEvent;
import com.sollevel.log.Log;
import com.sollevel.log.Logger;
import com.sollevel.networksvc.NetworkService;
import com.sollevel.osplugin.OSUtil;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.receiver.ProvisionReceiver;
import com.sollevel.statemachine.AbstractState;
import com.sollevel.statemachine.AnyState;
import com.sollevel.statemachine.StateMachine;
import com.sollevel.statemachine.StateMachineEvent;
import com.sollevel.uicallbacks.INotificationsCallback;
import com.sollevel.update.ProvisionManager;
import com.sollevel.usage.UsageHelper;
import com.sollevel.util.AmIOnEntry;
import com.sollevel.util.DeviceInfo;
import com.sollevel.util.StringUtil;
import com.sollevel.util.TimeUtil;
import com.sollevel.util.iPassThread;
import com.sollevel.visibility.AppVisibilityHelper;
import com.sollevel.visibility.IAppInForegroundListener;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A class for managing all requests for Wifi/MDS connectivity and implements logic for handling various connectivity/login/logout requests and states
 */
public class ConnectionManagerSM extends StateMachine implements WifiStateMachine.IWifiSMNotification, ProvisionReceiver.Callback
{

    private static final String TAG = "OM.ConnectionManagerSM";

    private static final int HMSG_TEST_INTERNET = 2;
    private static final int HMSG_WAKE_TEST = 3;
    private static final int HMSG_WIFI_NOTIFICATION = 4;

    /**
     * Queued by onAuthNotification and onConnectionFailedEvent, and handled by MyHandler.
     */
    private static final int HSMG_AUTH_RESULT = 7;

    private static final int HSMG_INTERNET_TEST_RESULT = 8;

    // constants
    private static final int MAX_DISCONNECT_TIME_SECS = 4;
    /**
     * Timeout for the wait-for-Themis-status state, set in initializeTransitionTable.
     */
    private static final int MAX_THEMIS_WAIT_TIME = 10;

    private static Log log = Logger.getLog(TAG, true);

    /**
     * Static and shared by the single instance. It holds the network of the latest attempt and is
     * read by cancels and getConnectingNetwork.
     */
    private static WiFiNetwork mConnectingNetwork;

    private static ConnectionManagerSM sConnectionMgr = null;

    // states
    private AnyState mAnyState; // base state
    private AmIOnFailedState mAmIOnFailedState;
    private IdleState mIdleState;
    private ConnectingState mConnectingState;
    private ConnectionFailedState mConnectionFailedState;
    private LinkLocalState mLinkLocalState;
    private IPAcquiredState mIPAcquiredState;
    private TestAmIOnState mTestAmIonState;
    private WifiTransportRequestState mWifiTransportReqState;
    private PreAuthState mPreAuthState;
    private WaitForThemisStatusState mWaitForThemisStatusState;
    private ThemisProbingState mThemisProbingState;
    private PreAmIonState mPreAmIonState;
    private LoggingInState mLoggingInState;
    private WalledGardenState mWalledGardenState;
    private LoginSuccessState mLoginSuccessState;
    private WifiConnectedState mWifiConnectedState;
    private LoggingOutState mLoggingOutState;
    private LogoutDoneState mLogoutDoneState;
    private LoginFailedState mLoginFailedState;
    private WifiDisconnectingState mWifiDisconnectingState;
    private WifiDisconnectedState mWifiDisconnectedState;
    private ExitState mExitState;
    private MdsConnectedState mMdsConnectedState;
    private MdsDisconnectedState mMdsDisconnectedState;

    private WifiStateMachine mWifiSM;
    private AutoConnectMgr mACM;
    private LazySsidManager mLazySsidManager;
    private NetLocationHelper mNetLocationHelper;
    private ProvisionReceiver mProvisionReceiver;
    private MyHandler mHandler;
    private SessionIdMgr mSessionIdMgr;
    private boolean mIsSuspendedState = false;
    private boolean mIsPreConnectPhase = false;
    private AppVisibilityDuringConnectionHelper mAppVisibilityDuringConHelper = new AppVisibilityDuringConnectionHelper();

    private OMAuthParamsHelper mAuthParams;

    private Date mWifiConnectedTime = new Date();
    private Date mWifiConnectingTime = new Date();

    private INotificationsCallback mNotificationsCallback;

    /**
     * A single slot: at most one request waits, and a newer one replaces it.
     */
    private PendingConnectionRequest mPendingConnRequest = null;

    private boolean mIsInitialized = false;

    private ArrayList<AmIOnEntry> mAmIOnList = new ArrayList<AmIOnEntry>();

    private boolean mHasForceAutoConnectDir = false;

    private String mISEELPublicKey = "";
    private String mISEELKeyVersion = "";
    private String mISEELAlgorithm = "";

    private String mProfileId = "";

    /**
     * Stored on each connect request and returned by getConnectMode outside idle and probing.
     */
    private EnumConnectionMode mPreviousWiFiConnectionMode = EnumConnectionMode.UNINITIALIZED;
    private CaptchaNotification mCaptchaMessage = null;

    private ConnectionAccumulatorHelper mConnectionAccumulatorHelper;

    private AppVisibilityHandler mAppVisibilityHandler;

    private ProceedConnectEventListener mProceedConnectEventListener;

    private IgnoreConnectEventListener mIgnoreConnectEventListener;

    private OMAuthenticatorEventReceiver mOMAuthenticatorEventReceiver;

    private ConnectivityChangeReceiver mConnectivityChangeReceiver;

    private LoginListener mLoginListener;


    private ConnectionManagerSM(Context context) {
        super(context, TAG, TAG);
        mConnectionAccumulatorHelper = ConnectionAccumulatorHelper.getInstance(context);
        mAppVisibilityHandler = new AppVisibilityHandler();
        mProceedConnectEventListener = new ProceedConnectEventListener();
        mIgnoreConnectEventListener = new IgnoreConnectEventListener();
        mOMAuthenticatorEventReceiver = new OMAuthenticatorEventReceiver();
        mConnectivityChangeReceiver = new ConnectivityChangeReceiver();
        mLoginListener = new LoginListener();
        // Activation state 3 starts the manager suspended. initialize() then skips the connect,
        // login and authenticator subscriptions, and the provision callback skips creating the
        // auto-connect, lazy SSID and location helpers.
        if (ApplicationPrefs.getInstance(context).getAppActivatedState() == 3) {
            mIsSuspendedState = true;
        }

        log.i(TAG, String.format("constructor %d", this.hashCode()));
    }

    /**
     * Returns an instance of the ConnectionManager with which to connect
     * 
     * @return An instance of the ConnectionManager object
     */
    public static ConnectionManagerSM getInstance(Context context) {
        // The first call creates, initializes and stores the instance; later calls return it and
        // ignore their context. The connecting network starts as an empty WiFiNetwork, so
        // toString() and a cancel have an object before any connection attempt.
        if (sConnectionMgr == null) {
            log.i(TAG, "Created a new instance of Connection Manager");
            sConnectionMgr = new ConnectionManagerSM(context);
            sConnectionMgr.initialize();
            mConnectingNetwork = new WiFiNetwork();
        }
        return sConnectionMgr;
    }

    /**
     * Initialize the connection manager - components, handler and event subscriptions
     * 
     */
    private void initialize() {
        log.i(TAG, "initialize: ", super.toString());
        EventReciverClientHistory.getInstance(mContext);
        mSessionIdMgr = new SessionIdMgr(mContext);
        mWifiSM = new WifiStateMachine(mContext, this);
        super.start(); // start the state machine after registering this instance for Wi-Fi notifications
        // The handler uses the looper of the started machine. All Wi-Fi notifications and auth
        // results are therefore processed on that looper, one at a time, in arrival order. It is
        // created after super.start() so that getLooper() comes from the running machine.
        mHandler = new MyHandler(getLooper());

        mAuthParams = new OMAuthParamsHelper(mContext);
        mProvisionReceiver = new ProvisionReceiver();
        mProvisionReceiver.register(this);
        EventCenter eventCenter = EventCenter.getInstance();
        eventCenter.subscribe(AppVisibilityEvent.class, mAppVisibilityHandler);
        eventCenter.subscribe(OMConnectivityEvent.class, mConnectivityChangeReceiver);

        // While suspended, only app visibility and OS connectivity changes are received.
        // onResumeState adds the other four subscriptions.
        if (!mIsSuspendedState) {
            eventCenter.subscribe(OMProceedConnectEvent.class, mProceedConnectEventListener);
            eventCenter.subscribe(OMIgnoreConnectEvent.class, mIgnoreConnectEventListener);
            // Add subscription for Login to be initiated directly by UI
            eventCenter.subscribe(OMLoginEvent.class, mLoginListener);
            eventCenter.subscribe(OMAuthenticatorEvent.class, mOMAuthenticatorEventReceiver);
        }

    }

    @Override
    public void onProvisionCallback(OMProvisionEvent event) {
        ProvisionManager.ProvisionOperationState operationState = event.getOperationState();
        ProvisionManager.ProvisionResult result = event.getResult();
        boolean isPersistentScan = event.isPersistentWifiScan();

        // Only a completed provision with a SUCCESS result does anything. Other states and results
        // are ignored.
        if (isProvisionSuccessful(operationState, result)) {
            log.i(TAG, "on provisioned mIsInitialized" + mIsInitialized);
            // initialize the Wi-Fi State machine
            if (!mIsInitialized) {
                mWifiSM.initialize(mContext, isPersistentScan, mIsSuspendedState);

                if (!mIsSuspendedState) {
                    mACM = new AutoConnectMgr(mContext, this);
                    mACM.initialize();

                    // Initialize the components - LazySsidManager, NetLocationHelper
                    mLazySsidManager = new LazySsidManager(mContext);
                    mNetLocationHelper = new NetLocationHelper(mContext);
                }
                mIsInitialized = true;
            }// isInitialized
            // Configuration values are re-read on every successful provision, even once
            // initialized, so a new profile takes effect without a restart.
            mAmIOnList = Config.getInstance(mContext).getAmIOnList();
            mHasForceAutoConnectDir = Config.getInstance(mContext).hasForceAutoConnectDir();
            mISEELAlgorithm = Config.getInstance(mContext).getISEELAlgorithm();
            mISEELKeyVersion = Config.getInstance(mContext).getISEELKeyVersion();
            mISEELPublicKey = Config.getInstance(mContext).getISEELPublicKey();
            mProfileId = Config.getInstance(mContext).getProfileID();

            // The order after provisioning is fixed: DS registration, then the flush of stale
            // directory entries, then the scan lock. The activation event goes out only after
            // these three.
            registerDS();
            removeiPassEntries();
            handleWifiScanLock();
            EventManager.getInstance().dispatchEvent(new OnActivationEvent(), 4);

        }
    }

    public void setNotificationsCallback(INotificationsCallback callback) {
        mNotificationsCallback = callback;
    }

    public void setNetworkConfigStore(ISMCNetworkConfigStore networkConfigStore) {
        if (mWifiSM != null) {
            mWifiSM.setNetworkConfigStore(networkConfigStore);
        }
    }

    /**
     * Test for connectivity - by hitting am-I-on/lazy SSID
     * 
     */
    public void testConnectivity() {
        // The test runs only when connected, behind a walled garden, or after a failed login; in
        // any other state the call does nothing. The result arrives in TestAmIOnCallback.
        if (isWifiConnected()  || isWifiRequiresLogin() || isLoginFailedState()) {
            TestAmIOn testAmIOn = new TestAmIOn();
            testAmIOn.registerCallback(new TestAmIOnCallback());
            testAmIOn.testConnection(mContext, ConnectivityManager.TYPE_WIFI);
        }
    }

    /**
     * Checks if the connectionState passed in is Connected or Online.
     * 
     * @param connState
     * @return true if CONNECTED/ONLINE, false otherwise
     */
    private boolean isConnected(EnumConnectionState connState) {
        boolean result = false;
        if (connState == EnumConnectionState.CONNECTED || connState == EnumConnectionState.ONLINE) {
            log.d(TAG, "connected");
            result = true;
        }

        return result;
    }

    /**
     * Posts a MdsConnectedEvent for the current connection mode and initiates registration with DeviceScape as well.
     * 
     * @param networkType
     *            type of Network cellular
     */
    private void handleMDSConnectedEvent(String networkType) {
        MdsConnectedEvent event = new MdsConnectedEvent(getConnectMode(), new MdsNetwork(mContext, networkType));
        super.postEvent(event);
        // register with Devicescape
        registerDS();
    }

    /**
     * Registers with devicescape only if it is not registered. Runs in a separate thread.
     */
    public void registerDS() {
        // Registration runs on its own thread, so the caller does not wait for it. If the thread
        // cannot be created, the error is only logged. registerDS is called again on provisioning,
        // MDS connect and Wi-Fi connect.
        if (!isDSRegistered()) {
            try {
                new iPassThread(new Runnable() {

                    @Override
                    public void run() {
                        DSRegistrar dsReg = new DSRegistrar(mContext);
                        dsReg.register(ApplicationPrefs.getInstance(mContext).getValidClientId());
                    }
                }).start();
            } catch (Exception ex) {
                log.e(TAG, "Failed to create iPassThread", ex.getMessage());
            }

        }
    }

    /**
     * Checks if DS registration flag in DSPrefs is true and if DS device ID is valid; an invalid device id resets
     * the registration
     * 
     * @return true if DS in registered state
     */
    private boolean isDSRegistered() {
        boolean result = false;
        if (DsPref.getInstance(mContext).isDsRegistered()) {
            // A stored registered flag with an invalid device id clears both the id and the flag,
            // so the next registerDS call registers again.
            if (!DsPref.isValidDeviceId(mContext)) {
                com.sollevel.util.Log.i(TAG, new Object[] { "Invalid DS device id detected" });
                DsPref.setPrefDeviceId(mContext, null);
                DsPref.getInstance(mContext).setDsRegistered(false);
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Handle the disconnected event - either a Wi-Fi or MDS
     * 
     * @param networkType
     */
    private void handleDisconnectedEvent(String networkType) {
        boolean isWifi = NetworkUtil.isWiFiType(networkType);
        boolean isMobile = NetworkUtil.isMobileType(networkType);
        // For Wi-Fi, only the traffic stats are updated and no state machine event is posted here.
        // A type that is neither Wi-Fi nor mobile is ignored.
        if (isWifi) {
            // update traffic stats, accumulation complete only after disconnected is received
            UsageHelper.getInstance(mContext).updateTrafficStats();
        } else if (isMobile) {
            MdsNetwork network = NetworkService.getInstance(mContext).getMdsNetwork();
            // With no active MDS network known to NetworkService, a new one is built from the
            // type, so the disconnect event always has a network.
            if (network == null) {
                log.e(TAG, "MDS network null, creating MDS network");
                network = new MdsNetwork(mContext, networkType);
            }
            MdsDisconnectedEvent event = new MdsDisconnectedEvent(getConnectMode(), network);
            // set the accumulator from ConnectionAccumulatorHelper
            event.setAccumulator(ConnectionAccumulatorHelper.getInstance(mContext).getActiveAccumulator());
            super.postEvent(event);
        }
    }

    /**
     * sets/resets wifi scan lock based on settings in the network directory
     * 
     */
    private void handleWifiScanLock() {
        // acquire/release lock
        log.i(TAG, "forced ac Dir?", mHasForceAutoConnectDir);
        // The scan lock is held only while the directory forces auto-connect. A later provision
        // without that flag releases it.
        if (mHasForceAutoConnectDir) {
            mWifiSM.acquireLock(WifiStateMachine.WifiLock.WIFI_SCAN_LOCK);
        } else {
            mWifiSM.releaseLock(WifiStateMachine.WifiLock.WIFI_SCAN_LOCK);
        }
    }

    /**
     * Determines whether provision is complete and was successful
     * 
     * @param operationState
     *            - state of the Provision process
     * @param result
     *            - result after processing
     * @return boolean value representing whether the profile provisioning was successful (true) or not (false)
     */
    private boolean isProvisionSuccessful(ProvisionManager.ProvisionOperationState operationState,
            ProvisionManager.ProvisionResult result) {
        boolean bIsSuccess = false;
        if (operationState == ProvisionManager.ProvisionOperationState.PROVISION_COMPLETED) {
            if (result == ProvisionManager.ProvisionResult.SUCCESS) {
                bIsSuccess = true;
            } else {
                bIsSuccess = false;
            }
        }
        return bIsSuccess;
    }

    /**
     * Returns the instance of the Wi-Fi state machine
     * 
     * @return An instance of the WifiStateMachine
     */
    public final WifiStateMachine getWifiSM() {
        return mWifiSM;
    }

    /**
     * Executes tasks to be done for suspended state. Stops background tasks, removes pending intents and
     * unsubscribes from events
     */
    public void onSuspendState() {
        // The flag is set first, then the connect, login and authenticator listeners are removed.
        // Auto-connect is paused before it is uninitialized. The helpers are set to null, which
        // turns the public auto-connect wrappers and getLazyInfo into no-ops or null results.
        mIsSuspendedState = true;
        EventCenter eventCenter = EventCenter.getInstance();
        eventCenter.unsubscribe(mProceedConnectEventListener);
        eventCenter.unsubscribe(mIgnoreConnectEventListener);
        eventCenter.unsubscribe(mLoginListener);
        eventCenter.unsubscribe(mOMAuthenticatorEventReceiver);
        // unregister the pending client id intent
        mSessionIdMgr.unregisterClientIdIntent();
        // clear the preconnect phase flag
        setPreConnectPhase(false);
        if (mACM != null) {
            mACM.pauseAutoConnect(); // Unregister the receivers
            mACM.uninitialize();
            mACM = null;
        }
        if (mNetLocationHelper != null) {
            mNetLocationHelper.unregisterEvents();
            mNetLocationHelper = null;
        }
        if (mLazySsidManager != null) {
            mLazySsidManager.unregisterReceiver();
            mLazySsidManager = null;
        }

        // The Wi-Fi state machine is kept across suspend and only told about it.
        if(mWifiSM != null)
        {
            mWifiSM.onSuspendState();
        }

        com.sollevel.util.Log.d(TAG, new Object[] { "Suspended ConnectionManager" });
    }

    /**
     * Executes tasks to be done when the client state changes from suspended to enabled. Subscribes to the events
     * that were unsubscribed in the suspended state
     * 
     */
    public void onResumeState() {
        // The subscriptions mirror those that onSuspendState removed. The helpers set to null
        // there are recreated by the provision callback, not here.
        mIsSuspendedState = false;
        EventCenter eventCenter = EventCenter.getInstance();
        eventCenter.subscribe(OMProceedConnectEvent.class, mProceedConnectEventListener);
        eventCenter.subscribe(OMIgnoreConnectEvent.class, mIgnoreConnectEventListener);
        eventCenter.subscribe(OMLoginEvent.class, mLoginListener);
        eventCenter.subscribe(OMAuthenticatorEvent.class, mOMAuthenticatorEventReceiver);
        // registers the client ID intent that was previously unregistered
        mSessionIdMgr.registerClientIdIntent();
        // To start the scanning
        if(mWifiSM!=null)
        {
            mWifiSM.onResumeState();
        }
        // the components are initialized again on the next provision callback
        mIsInitialized = false;
        com.sollevel.util.Log.d(TAG, new Object[] { "Resumed ConnectionManager" });
    }

    public Date getWifiConnectedTime() {
        return mWifiConnectedTime;
    }

    public Date getWifiConnectingTime() {
        return mWifiConnectingTime;
    }

    public int getWifiState() {
        return mWifiSM.getWifiState();
    }

    public LazySsidManager.LazySsidInfo getLazyInfo(String ssid) {
        return (mLazySsidManager != null) ? mLazySsidManager.getLazyInfo(ssid) : null;
    }

    public boolean isInitialized() {
        return mIsInitialized;
    }

    /**
     * initiates a preconnect sequence for the network selected
     * 
     * @param connMode
     *            - connection mode as defined in EnumConnectionMode. Can be User or Auto Connect
     * @param wifiNet
     *            - WiFi network for which connection is desired
     *            
     * @return success - defined as true if the network was fine and preconnect event was generated. 
     *                                  false if validations failed or preconnect event was not generated. 
     */
    public boolean initiateConnection(EnumConnectionMode connMode, WiFiNetwork wifiNet) {
        // Returns false for a null network or an empty SSID, and nothing is broadcast then. Runs
        // under this object's lock so the preconnect flag and broadcast are not interleaved with
        // other connect calls.
        boolean result = false;
        synchronized(this){
            if (wifiNet != null) {
                if (!wifiNet.ssidDefined()) {// don't proceed if ssid is empty
                    log.i(TAG, "not initiating preconnect request as SSID is empty");
                } else {
                    log.i(TAG, "initiating preconnect request for: ", wifiNet.mSsid);
                    // A user request suspends auto-connect before the preconnect broadcast.
                    if ((connMode == EnumConnectionMode.USER_CONN) && mACM != null) {
                        mACM.suspendAutoConnect(true);
                    }
                    // Set AppVisibilityDuringConnection here,so that App stack
                    // has minimum time to register an event listener
                    setAppVisibilityDuringConnection(wifiNet, connMode);
                    // Move the state to preconnect phase. If this flag is set, on getting result of preconnect,
                    // connection will be initiated.
                    setPreConnectPhase(true);
                    EventCenter.getInstance().broadcast(new OMPreConnectEvent(wifiNet, connMode));
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Initiate the connection with the network identified in the pending connection request if a pending connection
     * request exists
     * 
     */
    public boolean initiatePendingConnection() {
        // Returns true whenever a pending request existed, even when its network was null and
        // nothing was broadcast. The slot is emptied in both cases. The request goes back through
        // OMProceedConnectEvent, so startConnection checks the state again.
        boolean result = true;
        if (mPendingConnRequest != null) {
            WiFiNetwork network = mPendingConnRequest.getNetwork();
            if (network != null) {
                log.i(TAG, "initiating ", mPendingConnRequest.toString());
                EnumConnectionMode connectionMode = mPendingConnRequest.getConnectionMode();
                //fire event for proceeding with the connection
                EventCenter.getInstance().broadcast(new OMProceedConnectEvent(network, connectionMode));
            }
            mPendingConnRequest = null; // reset the pending connection request
        } else {
            log.i(TAG, "no pending connection requests to process");
            result = false;
        }
        return result;
    }

    /**
     * Determines if the device's on MDS or not. If so, it posts an MDS connected event
     * 
     * @return true if the active network is a mobile network
     */
    public boolean checkAndNotifyMDSConnection() {
        // Returns true only when the OS reports an active mobile network; in that case an
        // MdsConnectedEvent is posted and DS registration is attempted.
        boolean result = true;

        ConnectivityManager connectivityMgr = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityMgr != null) {
            NetworkInfo networkInfo = connectivityMgr.getActiveNetworkInfo();
            if (networkInfo != null) {
                log.i(TAG, "currently active NetworkInfo from OS:", networkInfo);
                String networkType = OSUtil.getNetworkType(networkInfo.getType());
                boolean isMobile = NetworkUtil.isMobileType(networkType);
                if (isMobile) {
                    handleMDSConnectedEvent(networkType);
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    public void checkForAutoConnect() {
        if (mACM != null) {
            mACM.checkForAutoConnect();
        }
    }

    public void pauseAutoConnect() {
        if (mACM != null) {
            mACM.pauseAutoConnect();
        }
    }

    public void resumeAutoConnect() {
        if (mACM != null) {
            mACM.resumeAutoConnect();
        }
    }

    /**
     * initiate a connection to the given wifi network - only if CM is idle/Mds connected state if not, add a pending
     * connection request for processing later If there is a wifi connection in place/under way, initiate a demotion
     * request
     * 
     * @param connectionMode
     *            the connection mode by which the connection request was initiated
     * @param wiFiNetwork
     *            the Wi-Fi network record for which the connection is initiated
     */
    private void startConnection(EnumConnectionMode connectionMode, WiFiNetwork wiFiNetwork) {
        synchronized(this){
            // The branches are tested in this order on purpose. Login failed also counts as
            // connecting in isWifiConnecting, so it must be caught here first. That way it demotes
            // and disconnects the current network instead of only cancelling the attempt. In every
            // branch except the last, the request is parked in the single pending slot.
            if (isWifiConnected() || isWifiRequiresLogin() || isAmIOnFailed() || isLoginFailedState()) {
                addPendingRequest(connectionMode, wiFiNetwork);
                // The new network waits in the pending slot while the current one is recorded as
                // demoted and disconnected without logout.
                switchNetwork(AutoConnectMgr.Action.DEMOTE);
            } else if (getCurrentState() == mThemisProbingState) {
                //interrupt themis scan 
                mThemisProbingState.shouldDisconnect(false);
                mWifiSM.removeNetwork(mThemisProbingState.getProbingNetwork());
                addPendingRequest(connectionMode, wiFiNetwork);
                mThemisProbingState.setAbortingThemisProbe();
                super.postEvent(new AbortThemisProbeEvent(), 1000L);
            } else if (isWifiConnecting()) {
                // block concurrent connection requests
                addPendingRequest(connectionMode, wiFiNetwork);
                // Only one attempt may run at a time. The running attempt is cancelled, and the
                // new request waits in the pending slot.
                connectionAttemptRejected();
            } else if (isWifiDisconnecting()) {
                // queue up the pending connection request
                addPendingRequest(connectionMode, wiFiNetwork);
            } else { // not currently connected and the cm is not in preconnect state
                log.i(TAG, "preconnect Success, initiating connection to network:", wiFiNetwork.mSsid);
                // Clearing the slot here stops a stale request from being replayed after this
                // connection ends.
                mPendingConnRequest = null; // reset the pending connection request
                mConnectingNetwork = wiFiNetwork;
                doConnect(wiFiNetwork, connectionMode);
            }
        }
    }

    private void addPendingRequest(EnumConnectionMode connMode, WiFiNetwork network) {
        log.i(TAG, "Active connection exists, Adding ", network.mSsid, " to the pending queue");
        // There is a single slot, so a newer request replaces any older one that was not yet
        // processed.
        mPendingConnRequest = new PendingConnectionRequest(network, connMode);
    }

    /**
     * Initiates a Wi-Fi connection attempt using the Connection Manager for both Captive Gateway and iPass networks -
     * updates the mConnectingNetwork object()
     */
    private void doConnect(WiFiNetwork network, EnumConnectionMode connMode) {
        // Every attempt gets a new dir refresh id. The key check comes before any association. A
        // network that needs a pre-shared key that is not stored only reports WIFI_KEY_REQUIRED,
        // and no ConnectRequestEvent is posted.
        mConnectingNetwork = network; // set the connectingNetwork
        // create a new dir refresh id for the new connection
        com.sollevel.jsonlog.connection.Log.incrementCounter();

        // Check for the key prior to associating, for networks that require a pre-shared key
        if (network.requiresPsk() && !mWifiSM.isPskAvailable(network)) {
            // post a WifiKeyRequired state
            mConnectingNetwork.setConnectionStatus(EnumConnectionStatus.WIFI_KEY_REQUIRED);
            broadcastConnectionEvent(EnumConnectionStatus.WIFI_KEY_REQUIRED, network);
        } else {
            // Forced connections hold the full-power lock.
            if (connMode == EnumConnectionMode.FORCED_CONN) {
                mWifiSM.acquireLock(WifiStateMachine.WifiLock.WIFI_FULLPOWER_LOCK);
            }
            //reset session limit before connecting
            CMPolicyManager.getInstance().getWIFISessionLimit().cancelAlert(mContext);
            log.logDiagInfoEx(TAG, "Starting connection to:", network.mSsid, "Connection Mode:", connMode);
            boolean isSessionEnded = false;
            CMPolicyManager.getInstance().getWIFISessionLimit().setSessionEnded(isSessionEnded);
            // The assessment runs synchronously on the calling thread when the network has none
            // yet.
            if (network.getAssessmentParams() == null) {
                // assess the network if it has not been assessed yet
                NetworkService.getInstance(mContext).assessNetworkSync(network);
            }
            mWifiConnectingTime = new Date();
            OMAccumulator accumulator = new OMAccumulator("ConnectionInfo");
            // OCR networks request credentials with the flag set to true; all others pass false.
            boolean clearPassword = false;
            if (network.getAccessType() == EnumAuthenticationMethod.OCR) {
                clearPassword = true;
            }
            Credentials userCreds = mAuthParams.getCredentials(clearPassword);
            ConnectRequestEvent evt = new ConnectRequestEvent(connMode, network, userCreds);
            evt.setAccumulator(accumulator);
            super.postEvent(evt);
            // Clear the preconnect phase flag
            setPreConnectPhase(false);
        }
    }

    /**
     * Updates the Wi-Fi key of the given network
     * 
     * @param accessPt
     *            - the WiFi network for which key needs to be updated
     */
    public boolean updateNetworkKey(WiFiNetwork accessPt) {
        log.i(TAG, "updateNetworkKey for network: " + accessPt.mSsid);
        return mWifiSM.updateKey(accessPt);
    }

    public boolean delete(WiFiNetwork network, boolean forceRemove) {
        log.i(TAG, "delete: " + network.mSsid);
        return mWifiSM.delete(network, forceRemove);
    }

    /**
     * Disconnect the Wifi Connection immediately - doesn't wait for TestAmI On check
     * 
     */
    public void disconnect(WiFiNetwork wifiNetwork) {
        synchronized (this) {
            log.i(TAG, "disconnect called for ", wifiNetwork.mSsid);
            // The request uses the active accumulator. onDisconnectRequestEvent reports it as
            // unhandled in idle or MDS connected.
            DisconnectRequestEvent evt = new DisconnectRequestEvent(getConnectMode(), wifiNetwork);
            evt.setAccumulator(ConnectionAccumulatorHelper.getInstance(mContext).getActiveAccumulator());
            super.postEvent(evt);
        }
    }

    /**
     * Switches the current network
     */
    private void switchNetwork(AutoConnectMgr.Action action) {
        synchronized (this) {
            log.i(TAG, "switchNetwork called with ", action.toString());

            // Unlike disconnect(Action), this never logs out first. It stamps the disconnect start
            // through the helper, records the action and disconnects at once.
            WiFiNetwork network = getActiveNetwork();
            if (network == null) {
                log.e(TAG, "no active network to disconnect");
            } else {
                mConnectionAccumulatorHelper.setDisconnectStartTime();
                recordConnectionEvent(network, action);
                disconnect(network);
            }
        }
    }

    private void recordConnectionEvent(WiFiNetwork network, AutoConnectMgr.Action action) {
        OMRecordConnectionEvent event = new OMRecordConnectionEvent(network, action);
        EventCenter eventCenter = EventCenter.getInstance();
        eventCenter.broadcast(event);
    }

    /**
     * Disconnect the current Wifi Connection
     * 
     * @param action
     *            - action requested, for example DEMOTE
     */
    public void disconnect(AutoConnectMgr.Action action) {
        synchronized (this) {
            log.i(TAG, "disconnect called with ", action.toString());

            WiFiNetwork network = getActiveNetwork();
            if (network == null) {
                log.e(TAG, "no active network to disconnect!!");
            } else {
                // The disconnect start time is added directly to the active accumulator here;
                // switchNetwork goes through the helper instead.
                OMAccumulator accumulator = ConnectionAccumulatorHelper.getInstance(mContext)
                        .getActiveAccumulator();
                accumulator.addLeafAccumulator(new OMLeafAccumulator("DisconnectStartTime",
                        TimeUtil.getCurrentTime()));

                recordConnectionEvent(network, action);
                // Fully connected networks log out before disconnecting. Walled garden and failed
                // login disconnect at once. Any other state cancels the attempt, which leaves the
                // network configuration in place.
                if (isWifiConnected()) {
                    log.i(TAG, "Will try logout and then issue disconnect");
                    logout(network);
                } else if(isWifiRequiresLogin() || isLoginFailedState()) {
                    log.i(TAG, "connected network is behind gateway/has failed login, issuing disconnect");
                    disconnect(network);

                }else{//Connection is in progress & will be cancelled.
                    log.i(TAG, "connection is in progress, cancelling connection attempt.");
                    connectionAttemptRejected(); //doesn't remove network.

                }
            }
        }
    }

    /**
     * Initiates logout to a certain network
     * 
     * @param connectedNetwork
     *            network to which the logout is intended
     */
    private void logout(WiFiNetwork connectedNetwork) {
        // check the encryption type of the connected network
        EnumAuthenticationMethod accessType = connectedNetwork.getAccessType();
        // GIS, GC, CG and DS post a LogoutEvent; the disconnect follows once logout completes. OCR
        // disconnects only for a network identified by iPass. Other types disconnect only when
        // removeNetworkConfigAllowed is true. Otherwise no disconnect is issued from here.
        switch (accessType) {
            case GIS:
            case GC:
            case CG:
            case DS:
                LogoutEvent evt = new LogoutEvent(accessType, getConnectMode(), connectedNetwork);
                evt.setAccumulator(ConnectionAccumulatorHelper.getInstance(mContext).getActiveAccumulator());
                super.postEvent(evt);
                log.i(TAG, "posted LogOutEvent to start logout session");
                break;
            case OCR:
                if (connectedNetwork.isIpassIdentifiedNetwork()) {
                    log.i(TAG, "logout not required, initiating WiFi disconnect");
                    disconnect(connectedNetwork);
                }
                break;
            default:
                if (removeNetworkConfigAllowed(connectedNetwork)) {
                    log.i(TAG, "logout not required, initiating WiFi disconnect");

                    disconnect(connectedNetwork);
                }
                break;
        }
    }

    /**
     * Forwards the authentication notification to the handler for processing
     * 
     * @param authNotification
     *            the authentication notification containing the necessary information
     */
    public void onAuthNotification(AuthNotification authNotification) {
        if (authNotification != null) {
            int responseCode = authNotification.getResponseCode();
            log.i(TAG, "received auth response: ", responseCode);

            // notifications with these response codes are not processed
            if (17100 != responseCode
                    && 17505 != responseCode) {
                Message msg = Message.obtain(mHandler, HSMG_AUTH_RESULT, authNotification);
                mHandler.sendMessage(msg);
            }
        } else {
            log.e(TAG, "invalid auth notification");
        }
    }

    /**
     * Returns the Wi-Fi connection information for the most recent connected network
     * 
     * @return An instance of OMWifiInfo indicating the Wi-Fi connection information (null if exception thrown)
     */
    public OMWifiInfo getWifiConnectionInfo() {
        OMWifiInfo connectionInfo = null;
        try {
            connectionInfo = mWifiSM.getConnectionInfo();
        } catch (Exception e) {
            log.e(TAG, e.getMessage());
        }
        return connectionInfo;
    }

    /*
     * Returns true if Wi-Fi is being connected
     */
    public boolean isWifiConnecting() {
        boolean isConnecting = false;
        AbstractState currentState = getCurrentState();
        // Login success, login failure, connection failure, pre-am-I-on and the Themis wait all
        // count as connecting. Link local, am-I-on failure, walled garden and Themis probing do
        // not.
        if ((currentState == mConnectingState) || (currentState == mIPAcquiredState)
                || (currentState == mTestAmIonState) || (currentState == mWifiTransportReqState)
                || (currentState == mPreAuthState) || (currentState == mLoggingInState)
                || (currentState == mConnectionFailedState) || (currentState == mLoginFailedState) ||(currentState == mLoginSuccessState)
                || currentState == mPreAmIonState || currentState == mWaitForThemisStatusState) {
            isConnecting = true;
        }
        return isConnecting;
    }

    public boolean isWifiConnectedOrConnecting()
    {
        boolean isConnecting = false;
        if (isWifiConnecting() || isWifiConnected() || isWifiRequiresLogin() || isAmIOnFailed() || isLoginFailedState()) {
            isConnecting = true;
        }
        return isConnecting;
    }
    /*
     * Returns true if Wi-Fi is connected
     */
    public boolean isWifiConnected() {
        AbstractState currentState = getCurrentState();
        return (currentState == mWifiConnectedState);
    }

    private boolean isWifiTransportRequestState() {
        AbstractState currentState = getCurrentState();
        return (currentState == mWifiTransportReqState);
    }

    public boolean isWifiRequiresLogin() {
        AbstractState currentState = getCurrentState();
        return (currentState == mWalledGardenState);
    }

    public boolean isLoggingIn() {
        AbstractState currentState = getCurrentState();
        return (currentState == mLoggingInState);
    }

    public boolean isAmIOnFailed() {
        AbstractState currentState = getCurrentState();
        return (currentState == mAmIOnFailedState);
    }

    public boolean isThemisProbeInProgress(){
        AbstractState currentState = getCurrentState();
        return (currentState == mThemisProbingState);
    }
    
    public boolean isConnectionFailedState() {
        AbstractState currentState = getCurrentState();
        return (currentState == mConnectionFailedState);
    }

    public boolean isLoginFailedState() {
        AbstractState currentState = getCurrentState();
        return (currentState == mLoginFailedState);
    }

    /**
     * Checks whether WiFi or MDS is in disconnected state ie neither is connecting
     * 
     * @return true if Mds/Wi-Fi is in disconnected state, else false
     */
    public boolean isDisconnected() {
        AbstractState currentState = getCurrentState();
        // Unlike isWifiDisconnected, MDS connected does not count here.
        return currentState == mIdleState || currentState == mWifiDisconnectedState || currentState == mMdsDisconnectedState;
    }

    /*
     * Returns true if Wi-Fi is being disconnected
     */
    public boolean isWifiDisconnecting() {
        AbstractState currentState = getCurrentState();
        // Logging out counts as disconnecting, so startConnection only queues a request then.
        return (currentState == mWifiDisconnectingState || isLoggingOut());
    }

    /*
     * Returns true if Wi-Fi is in a disconnected state
     */
    public boolean isWifiDisconnected() {
        AbstractState currentState = getCurrentState();
        // MDS connected counts as Wi-Fi disconnected.
        return (currentState == mIdleState || currentState == mWifiDisconnectedState
                || currentState == mMdsConnectedState || currentState == mMdsDisconnectedState);
    }

    /**
     * Checks whether retry is allowed for the current connection
     * 
     * @return - true if retry can be done for the current network
     */
    public boolean canRetryConnection() {
        // can retry if active connection is iPass, WiFi is stuck at amion retry state
        WiFiNetwork network = getActiveNetwork();
        // Retry needs an active network. The state must be am-I-on failed, or the network must
        // need authentication and be behind a walled garden, associated or failed at login.
        // Networks flagged as false positive or blacklisted in pre-auth never qualify.
        return (network != null && (isAmIOnFailed() || ((network.requiresAuthentication()) && (isWifiRequiresLogin() || isAssociated() || isLoginFailedState())) ) 
                && !network.isFalsePostiveNetwork() && !network.isBlackListedInPreAuth());
    }

    /**
     * Retries the current connection
     * 
     * @param connectionMode
     *            - AUTO/USER/FORCED
     */
    public boolean retryConnection(EnumConnectionMode connectionMode) {
        boolean result = false;
        // isAssociated asks the Wi-Fi state machine rather than this machine's state, so it can
        // allow a retry in states not checked elsewhere.
        if (isAmIOnFailed() || isWifiRequiresLogin() || isLoginFailedState() || isAssociated()) {

            WiFiNetwork network = getActiveNetwork();
            //Setting INR Params for retry attempt
            setAppVisibilityDuringConnection(network, connectionMode);

            // Create a new dir refresh id for all the retry attempts
            com.sollevel.jsonlog.connection.Log.incrementCounter();
            // Fetch the accumulator for retry
            OMAccumulator accumulator = mConnectionAccumulatorHelper
                    .getAccumulator(ConnectionAccumulatorHelper.AccumulatorState.AMION_RETRY);

            // The auth record iteration is reset and a new session id taken before the retry
            // event, so the retry starts from the first auth record under a fresh session.
            network.resetAuthRecordIteration();
            incrementSessionId(network.getCurrentAuthRecord());

            InflightUrlMap inflightUrlMap = CMPolicyManager.getInstance().getUrlMap(network.getSSID());
            // When an inflight URL map with a service status URL exists for the SSID, the retry
            // goes through the pre-am-I-on check. Otherwise a TestAmIOnEvent is posted with its
            // retry flag set.
            if (inflightUrlMap != null && inflightUrlMap.getServiceStatusUrl()!= null) {
                PreAmIonEvent preAmIonEvent = new PreAmIonEvent(connectionMode, network, inflightUrlMap);
                preAmIonEvent.setAccumulator(accumulator);
                super.postEvent(preAmIonEvent);
                result = true;
            } else {
                TestAmIOnEvent event = new TestAmIOnEvent(mAmIOnList, connectionMode, network, true);
                event.setAccumulator(accumulator);
                super.postEvent(event);
                result = true;
            }

        } else {
            log.e(TAG, "Cannot retry connection in " + getCurrentState());
        }

        return result;
    }

    /**
     * Checks if the Wi-Fi is in logging out state
     * 
     * @return true if logging out
     */
    public boolean isLoggingOut() {
        AbstractState currentState = getCurrentState();
        return (currentState == mLoggingOutState);
    }

    /**
     * Checks if MDS is connected currently
     */
    public boolean isMdsConnected() {
        return MdsUtil.isMdsConnected(mContext);
    }

    /*
     * Returns true if Mds is connected or Wi-Fi is connected
     */
    public boolean isOnline() {
        return (MdsUtil.isMdsConnected(mContext) || isWifiConnected());
    }

    /**
     * Checks if MDS is roaming or not
     */
    public boolean isMdsRoaming() {
        return MdsUtil.isMdsConnected(mContext) && MdsUtil.isMdsRoaming(mContext);
    }

    /**
     * Resets the captcha timeout of the authenticator for the current access type
     */
    public void resetPollTime() {
        log.i(TAG, "resetPollTime");
        IAuthenticator authenticator = AuthenticatorFactory.getAuthenticator(getCurrentAccessType(), mContext);
        if ((authenticator != null) && (authenticator instanceof ICaptchaAuthenticator)) {
            ICaptchaAuthenticator captchaAuthenticator = (ICaptchaAuthenticator) authenticator;
            captchaAuthenticator.resetCaptchaTimeOut();
        }
    }

    /**
     * Sets the network T&C acceptance on the Devicescape authenticator for the current access type
     */
    public void setNetworkTCAcceptance() {
        log.i(TAG, "setNetworkTCAcceptance");
        IAuthenticator authenticator = AuthenticatorFactory.getAuthenticator(getCurrentAccessType(), mContext);
        if ((authenticator != null) && (authenticator instanceof IDSAuthenticator)) {
            IDSAuthenticator dsAuthenticator = (IDSAuthenticator) authenticator;
            dsAuthenticator.setNetworkTCAcceptance();
        }
    }

    /**
     * Remove stale open network configurations that came from the directory from the OS
     */
    public void removeiPassEntries() {
        List<WifiConfiguration> wifiList = mWifiSM.getConfiguredAccessPts();
        IpassNwListStore store = IpassNwListStore.getInstance(mContext);
        String connectedSsid = "";

        if (mWifiSM.isConnectedOrConnecting()) {
            connectedSsid = mWifiSM.getConnectionInfo().getSSID();
        }

        if (wifiList != null) {
            log.i(TAG, "removing stale Wifi network entries");
            for (WifiConfiguration wifiConfig : wifiList) {
                if (wifiConfig == null) {
                    log.i(TAG, "No valid Wifi configuration found");
                    return;
                }

                String security = WiFiNetwork.getWifiConfigurationSecurity(wifiConfig);
                //do this for open networks only
                if (security.equals("Open")) {
                    IpassNwRecordList list = store.getNetworkRecord(
                            WiFiNetwork.stripSsidQuotes(wifiConfig.SSID), security);
                    if (list != null) {
                        // The first record for the SSID decides. A configuration is deleted only
                        // when that record came from the directory and is not the network
                        // currently connected.
                        if (list.get(0).getSource() == IpassNwRecord.Source.DIRECTORY
                                && !list.get(0).getSsid().equals(connectedSsid)) {
                            log.i(TAG, String.format("flushing : %s (%d)", wifiConfig.SSID,
                                   wifiConfig.networkId));
                            mWifiSM.delete(wifiConfig, false);
                      }
                    }
                }
            }
        }
    }

    public WifiConfiguration findWifiConfiguration(WiFiNetwork network) {
        return mWifiSM.findWifiConfiguration(network);
    }

    /**
     * Retrieves the connection mode for the current Wi-Fi connection attempt
     * 
     * @return an enumerated value indicating the connection mode (UNINITIALIZED when idle)
     * @see EnumConnectionMode
     */
    public EnumConnectionMode getConnectMode() {
        synchronized (this) {
            EnumConnectionMode connectionMode;

            // from current state infer the current/previous connection mode
            AbstractState currentState = getCurrentState();
            currentState.getPayload();
            // Idle always reports UNINITIALIZED and a Themis probe reports THEMIS_PROBE. Every
            // other state reports the mode stored by the last connect request, or OS_CONN for an
            // inherited connection, until a Wi-Fi DisconnectDoneEvent resets it.
            if (currentState == mIdleState) {
                connectionMode = EnumConnectionMode.UNINITIALIZED;
            } else if(currentState == mThemisProbingState) {
                connectionMode = EnumConnectionMode.THEMIS_PROBE;
            } else {
                connectionMode = mPreviousWiFiConnectionMode;
            }
            com.sollevel.util.Log.v(TAG, new Object[] { "connect_mode:", connectionMode, currentState.getName() });
            return connectionMode;
        }
    }

    public CaptchaNotification getCaptchaMessage() {
        CaptchaNotification captchaNotification = null;
        AbstractState state = getCurrentState();
        // The captcha message is returned only while logging in; in any other state the result is
        // null.
        if (state == mLoggingInState) {
            captchaNotification = mCaptchaMessage;
        }
        return captchaNotification;
    }

    /**
     * Determines whether remove network configuration can be done
     * 
     * @param network
     * @return true if the network config is to be removed
     */
    public boolean removeNetworkConfigAllowed(WiFiNetwork network) {
        boolean result = true;
        // Refused for an empty SSID, and for a secured network whose configuration is not marked
        // for removal. Open networks with an SSID are always allowed.
        if (StringUtil.isNullOrEmpty(network.mSsid) || (!network.removeConfig() && network.hasSecurity())) {
            result = false;
        } else {
            log.i(TAG, "removeNetworkConfigAllowed returns true");

        }

        return result;
    }

    /**
     * sets flag indicating whether CM is in preconnect phase
     * 
     * @param isPreConnect
     *            [true/false] value specifying whether CM is currently in the preconnect phase
     */
    private void setPreConnectPhase(boolean isPreConnect) {
        mIsPreConnectPhase = isPreConnect;
    }

    /**
     * retrieves the flag indicating whether CM is in preconnect phase
     * 
     * @return true if CM is currently in the preconnect phase
     */
    public boolean isPreConnectPhase() {
        return mIsPreConnectPhase;
    }

    public boolean isAssociated() {
        return mWifiSM.isAssociated();
    }

    public boolean isIdle() {
        return getCurrentState() == mIdleState;
    }

    public boolean isConnectedToiPassNetwork() {
        WiFiNetwork network = getActiveNetwork();
        return network != null ? network.requiresAuthentication() : false;
    }

    public boolean isClientInitiatedConnection() {
        EnumConnectionMode connectionMode = getConnectMode();
        return connectionMode == EnumConnectionMode.AUTO_CONN ||
               connectionMode == EnumConnectionMode.USER_CONN ||
                connectionMode == EnumConnectionMode.FORCED_CONN;
    }


    /**
     * Calculates the signal level given an RSSI value
     * 
     * @param rssi
     *            - the received signal strength indicator
     * @return integer corresponding to the signal level/strength
     */
    public int getSignalLevel(int rssi) {
        return mWifiSM.calculateSignalLevel(rssi, 4);
    }

    /**
     * Cancels the connection attempt in progress: clears the preconnect flag, suspends auto connect and posts a
     * CancelConnectionEvent for the connecting network
     */
    public void connectionAttemptRejected() {
        // Handling of Preconnect - prior to connect phase
        setPreConnectPhase(false);
        log.i(TAG, "cancelling connection attempt in progress");
        // Auto-connect is suspended so it does not start another attempt right after the cancel.
        if (mACM != null) {
        	 mACM.suspendAutoConnect(true);
        }
        // The cancel is for mConnectingNetwork, whatever network is active. The event moves any
        // state to disconnecting.
        CancelConnectionEvent evt = new CancelConnectionEvent(getConnectMode(), mConnectingNetwork);
        evt.setAccumulator(mConnectionAccumulatorHelper.getActiveAccumulator());
        super.postEvent(evt);
    }

    /**
     * if Wi-Fi is connected -> request an internet test
     */    
    private void handleProceedLoginEvent(OMLoginEvent evt)
    {
        WiFiNetwork wifiNet = evt.getWifiNetwork();
        AbstractState currentState = getCurrentState();
        if (wifiNet != null && currentState == mWifiConnectedState) {
            mHandler.sendEmptyMessage(HMSG_TEST_INTERNET);
        }
        
    }
    
    /**
     * Initialize the transition table by adding the various transitions between states. Add transitions from the current
     * state to the next state on the given event. If the state is an AnyState, then the forState parameter can be null
     * since it can match against all states. StateTimeout is set for any state that needs a timeout
     * 
     * @see com.sollevel.statemachine.StateMachine#initializeTransitionTable()
     */
    @Override
    protected void initializeTransitionTable() {
        // handle stuff from anystate
        addTransition(ConnectRequestEvent.class, mAnyState, mConnectingState);
        // The AnyState entries apply in every state: a connect request always enters connecting,
        // and a disconnect request, a cancel or a link disconnect always leads toward
        // disconnected.
        addTransition(DisconnectRequestEvent.class, mAnyState, mWifiDisconnectingState);
        addTransition(CancelConnectionEvent.class, mAnyState, mWifiDisconnectingState);
        addTransition(WifiDisconnectedEvent.class, mAnyState, mWifiDisconnectedState);

        // handle connection-in-progress from idle, mds connected, connecting
        addTransition(LinkConnectingEvent.class, mIdleState, mConnectingState);
        addTransition(LinkConnectingEvent.class, mMdsConnectedState, mConnectingState);
        addTransition(ConnectionFailedEvent.class, mConnectingState, mConnectionFailedState); // connecting->connection failed

        // Idle can jump straight to IP acquired, for a link that comes up without a connect
        // request passing through connecting first.
        addTransition(IPAcquiredEvent.class, mIdleState, mIPAcquiredState);
        addTransition(MdsConnectedEvent.class, mIdleState, mMdsConnectedState);

        addTransition(LinkConnectingEvent.class, mConnectingState, mConnectingState);
        addTransition(LinkLocalEvent.class, mConnectingState, mLinkLocalState);
        addTransition(IPAcquiredEvent.class, mMdsConnectedState, mIPAcquiredState);
        addTransition(IPAcquiredEvent.class, mConnectingState, mIPAcquiredState);
        // handle transistion to transport req
        addTransition(WifiTransportRequestEvent.class, mIPAcquiredState, mWifiTransportReqState);

        // handle transition to amion test
        addTransition(TestAmIOnEvent.class, mWifiTransportReqState, mTestAmIonState);
        addTransition(TestAmIOnEvent.class, mIPAcquiredState, mTestAmIonState);
        addTransition(AmIOnFailureEvent.class, mTestAmIonState, mAmIOnFailedState); // testamion -> amion failed

        // Handle transition to retry and pre-amion states
        addTransition(PreAmIonEvent.class, mIPAcquiredState, mPreAmIonState);
        addTransition(PreAmIonEvent.class, mWifiTransportReqState, mPreAmIonState);
        addTransition(WalledGardenEvent.class, mPreAmIonState, mWalledGardenState);
        addTransition(TestAmIOnEvent.class, mPreAmIonState, mTestAmIonState);
        addTransition(TestAmIOnEvent.class, mAmIOnFailedState, mTestAmIonState);
        addTransition(PreAmIonEvent.class, mLoginFailedState, mPreAmIonState);
        addTransition(PreAmIonEvent.class, mAmIOnFailedState, mPreAmIonState);
        addTransition(PreAmIonEvent.class, mWalledGardenState, mPreAmIonState);
        addTransition(LinkConnectingEvent.class, mAmIOnFailedState, mConnectingState);
        addTransition(WifiConnectedEvent.class, mAmIOnFailedState, mWifiConnectedState);
        addTransition(TestAmIOnEvent.class, mLoginFailedState, mTestAmIonState);
        // handle test amion result -> preauth
        addTransition(PreAuthEvent.class, mTestAmIonState, mPreAuthState); // testamion -> preauth
        
        addTransition(ConnectionFailedEvent.class, mPreAuthState, mConnectionFailedState); // preauth -> connection failed

        // handle transistions from preauth towards logging in
        addTransition(WifiConnectedEvent.class, mTestAmIonState, mWifiConnectedState);
        addTransition(WaitForThemisStatusEvent.class, mPreAuthState, mWaitForThemisStatusState);
        addTransition(LoginEvent.class, mWaitForThemisStatusState, mLoggingInState);
        addTransition(WalledGardenEvent.class, mWaitForThemisStatusState, mWalledGardenState);
        // handle transistions from logging in to various states
        addTransition(LoginSuccessEvent.class, mLoggingInState, mLoginSuccessState);
        addTransition(ConnectionFailedEvent.class, mLoggingInState, mConnectionFailedState);
        addTransition(WifiConnectedEvent.class, mLoginSuccessState, mWifiConnectedState);

        // handle transitions to walled garden
        addTransition(WalledGardenEvent.class, mTestAmIonState, mWalledGardenState);
        addTransition(WalledGardenEvent.class, mLoggingInState, mWalledGardenState);
        addTransition(WalledGardenEvent.class, mPreAuthState, mWalledGardenState);
        addTransition(WalledGardenEvent.class, mConnectionFailedState, mWalledGardenState);
        addTransition(WalledGardenEvent.class, mWifiConnectedState, mWalledGardenState);
        // handle transitions from walled garden, either reenter login or connected state
        addTransition(TestAmIOnEvent.class, mWalledGardenState, mTestAmIonState);
        addTransition(WifiConnectedEvent.class, mWalledGardenState, mWifiConnectedState);
        addTransition(WifiConnectedEvent.class, mLoginFailedState, mWifiConnectedState);
        addTransition(LoginEvent.class, mWalledGardenState, mLoggingInState);

        // handle transitions from wificonnected, either to logout or to disconnect event
        addTransition(LogoutEvent.class, mWifiConnectedState, mLoggingOutState);
        addTransition(LogoutCompleteEvent.class, mLoggingOutState, mLogoutDoneState);
        addTransition(WifiDisconnectingEvent.class, mLogoutDoneState, mWifiDisconnectingState);

        // handle state changes when MDS is connected
        addTransition(MdsDisconnectedEvent.class, mMdsConnectedState, mMdsDisconnectedState);
        // Add transitions to idle when disconnect completes
        addTransition(DisconnectDoneEvent.class, mMdsDisconnectedState, mIdleState);
        // Only these three states return to idle on DisconnectDoneEvent.
        addTransition(DisconnectDoneEvent.class, mWifiDisconnectedState, mIdleState);
        addTransition(DisconnectDoneEvent.class, mConnectionFailedState, mIdleState);

        // Adding transition from IdleState to ThemisProbingState and from ThemisProbingState back to Idle
        addTransition(StartThemisProbeEvent.class, mIdleState, mThemisProbingState);
        addTransition(ConnectionFailedEvent.class, mThemisProbingState, mIdleState);
        addTransition(AbortThemisProbeEvent.class, mThemisProbingState, mIdleState);
        addTransition(LoginFailedEvent.class, mLoggingInState, mLoginFailedState);
        // Probing from the MDS connected state is allowed only on API level 21 and above; below
        // that a probe can start only from idle.
        if (DeviceInfo.getAndroidSdkVersion() >= 21) {
            addTransition(StartThemisProbeEvent.class, mMdsConnectedState, mThemisProbingState);
        }
        // Add timeouts for states that may need a timeout
        setStateTimeout(mWifiDisconnectingState, MAX_DISCONNECT_TIME_SECS);
        setStateTimeout(mWaitForThemisStatusState, MAX_THEMIS_WAIT_TIME);

    }

    /**
     * Create all the states which will be used in state machine
     * 
     * @see com.sollevel.statemachine.StateMachine#createStates()
     */
    @Override
    protected void createStates() {
        // create all the states
        mAnyState = new AnyState(this);
        mIdleState = new IdleState(this);
        mConnectingState = new ConnectingState(this);
        mConnectionFailedState = new ConnectionFailedState(this);
        mIPAcquiredState = new IPAcquiredState(this);
        mTestAmIonState = new TestAmIOnState(this);
        mWifiTransportReqState = new WifiTransportRequestState(this);
        mAmIOnFailedState = new AmIOnFailedState(this);
        mPreAuthState = new PreAuthState(this);
        mWaitForThemisStatusState = new WaitForThemisStatusState(this);
        mThemisProbingState = new ThemisProbingState(this);
        mLoggingInState = new LoggingInState(this);
        mLoginSuccessState = new LoginSuccessState(this);
        mWifiConnectedState = new WifiConnectedState(this);
        mWalledGardenState = new WalledGardenState(this);
        mLinkLocalState = new LinkLocalState(this);
        mLoggingOutState = new LoggingOutState(this);
        mLogoutDoneState = new LogoutDoneState(this);
        mLoginFailedState = new LoginFailedState(this);
        mPreAmIonState = new PreAmIonState(this);
        // Add the states for moving to a disconnected state
        mWifiDisconnectingState = new WifiDisconnectingState(this);
        mWifiDisconnectedState = new WifiDisconnectedState(this);
        mMdsConnectedState = new MdsConnectedState(this);
        mMdsDisconnectedState = new MdsDisconnectedState(this);


    }


    @Override
    public AbstractState getInitialState() {
        return mIdleState;
    }

    /**
     * Returns the final state of the state machine - the ExitState.
     * 
     * @return an instance of the ExitState
     */
    @Override
    public AbstractState getFinalState() {
        return mExitState;
    }

    /**
     * Implements the logic to be done for events originating in all the states - this is called before the events go
     * into any given state
     * 
     * @return boolean - event handled or not (T/F)
     * @param event
     *            - the event posted to the state machine
     * @see com.sollevel.statemachine.StateMachine#onEvent(com.sollevel.statemachine.StateMachineEvent)
     */
    @Override
    protected boolean onEvent(StateMachineEvent event) {
        // Runs for every event before the state-specific handling. Events listed with only
        // "handled = true" are reported as handled with no extra work here. An event class not
        // listed reports false.
        synchronized (this) {
            boolean handled = false;

            Class<?> eventClass = event.getClass();

            if (eventClass.equals(ConnectRequestEvent.class)) {
                handled = onConnectRequestEvent((ConnectRequestEvent) event);
            } else if (eventClass.equals(CancelConnectionEvent.class)) {
                handled = onCancelConnectionEvent((CancelConnectionEvent) event);
            } else if (eventClass.equals(LinkConnectingEvent.class)) {
                handled = onLinkConnectingEvent((LinkConnectingEvent) event);
            } else if (eventClass.equals(ObtainIPAddrEvent.class)) {
                handled = true;
            } else if (eventClass.equals(ConnectionFailedEvent.class)) {
                handled = onConnectionFailedEvent((ConnectionFailedEvent) event);
            } else if (eventClass.equals(WifiKeyRequiredEvent.class)) {
                handled = true;
            } else if (eventClass.equals(WifiKeyInvalidEvent.class)) {
                handled = true;
            } else if (eventClass.equals(LinkLocalEvent.class)) {
                handled = onLinkLocal((LinkLocalEvent) event);
            } else if (eventClass.equals(IPAcquiredEvent.class)) {
                handled = onIPAcquiredEvent((IPAcquiredEvent) event);
            } else if (eventClass.equals(WifiTransportRequestEvent.class)) {
                handled = onWifiTransportRequestEvent((WifiTransportRequestEvent) event);
            } else if (eventClass.equals(TestAmIOnEvent.class)) {
                handled = onTestAmIOnEvent((TestAmIOnEvent) event);
            } else if (eventClass.equals(AmIOnFailureEvent.class)) {
                handled = true;
            } else if (eventClass.equals(PreAuthEvent.class)) {
                handled = onPreAuthEvent((PreAuthEvent) event);
            } else if (eventClass.equals(WalledGardenEvent.class)) {
                handled = onWalledGardenEvent((WalledGardenEvent) event);
            } else if (eventClass.equals(WaitForThemisStatusEvent.class)) {
                handled = true;
            } else if (eventClass.equals(PreAmIonEvent.class)) {
                handled = onPreAmIOnEvent((PreAmIonEvent) event);
            } else if (eventClass.equals(LoginEvent.class)) {
                handled = onLogInEvent((LoginEvent) event);
            } else if (eventClass.equals(LoginSuccessEvent.class)) {
                handled = onLoginSuccessEvent((LoginSuccessEvent) event);
            } else if (eventClass.equals(LogoutEvent.class)) {
                handled = onLogoutEvent((LogoutEvent) event);
            } else if (eventClass.equals(LogoutCompleteEvent.class)) {
                handled = onLogoutCompleteEvent((LogoutCompleteEvent) event);
            } else if (eventClass.equals(LinkDisconnectedEvent.class)) {
                handled = onLinkDisconnectedEvent((LinkDisconnectedEvent) event);
            } else if (eventClass.equals(WifiConnectedEvent.class)) {
                handled = onWifiConnected((WifiConnectedEvent) event);
            } else if (eventClass.equals(WifiDisconnectingEvent.class)) {
                handled = onWifiDisconnecting((WifiDisconnectingEvent) event);
            } else if (eventClass.equals(WifiDisconnectedEvent.class)) {
                handled = onWifiDisconnected((WifiDisconnectedEvent) event);
            } else if (eventClass.equals(DisconnectRequestEvent.class)) {
                handled = onDisconnectRequestEvent((DisconnectRequestEvent) event);
            }// MdsConnected
            else if (eventClass.equals(MdsConnectedEvent.class)) {
                handled = onMdsConnectedEvent((MdsConnectedEvent) event);
            } else if (eventClass.equals(MdsDisconnectedEvent.class)) {
                handled = true;
            } else if (eventClass.equals(DisconnectDoneEvent.class)) {
                // The default mode is reset only when a Wi-Fi network finishes disconnecting. An
                // MDS disconnect keeps the Wi-Fi mode that getConnectMode reports.
                if (event.getPayload() instanceof DisconnectPayload) {
                    DisconnectPayload connPayload = (DisconnectPayload) event.getPayload();
                    if (connPayload.getNetwork() instanceof WiFiNetwork) {
                        // reset the default connection mode
                        mPreviousWiFiConnectionMode = EnumConnectionMode.UNINITIALIZED;
                    }
                }
                handled = true;
            } else if (eventClass.equals(StartThemisProbeEvent.class)) {
                handled = true;
            } else if (eventClass.equals(AbortThemisProbeEvent.class)) {
                handled = true;
            } else if (eventClass.equals(LoginFailedEvent.class)) {
                handled = true;
            }
            return handled;
        }
    }

    private boolean onPreAmIOnEvent(PreAmIonEvent event) {
        event.setAmIOnConfig(Config.getInstance(mContext).getAmIOnList());
        return true;
    }

    public boolean isAutoConnecEnabled() {
        return mAuthParams.isAutoConnectEnabled();

    }

    private boolean onPreAuthEvent(PreAuthEvent event) {

        Credentials creds = mAuthParams.getCredentials(true);
        event.setCredentials(creds);
        event.setNotificationsCallback(mNotificationsCallback);
        return true;
    }
    private void broadcastConnectionEvent(EnumConnectionStatus status, BaseNetwork network) {
    		broadcastConnectionEvent(status, network, 0);
    }
    
    private void broadcastConnectionEvent(EnumConnectionStatus status, BaseNetwork network, int statusCode) {
        OMConnectionEvent evt = new OMConnectionEvent(status, network, getConnectMode(), statusCode,
                mConnectionAccumulatorHelper.getActiveAccumulator(), getCurrentSessionId(), null);
        EventCenter.getInstance().broadcastOnMainThread(evt);
    }

    /**
     * Stores the connecting network and its connection mode
     * 
     * @param connectEvent
     * @return true if the payload was a connect request payload
     */
    private boolean onConnectRequestEvent(ConnectRequestEvent connectEvent) {
        boolean bRet = true;
        if (connectEvent.getPayload() instanceof ConnectRequestPayload) {
            ConnectRequestPayload payload = (ConnectRequestPayload) connectEvent.getPayload();
            WiFiNetwork wifiNetwork = (WiFiNetwork) payload.getNetwork();
            mConnectingNetwork = wifiNetwork;
            mConnectingNetwork.setConnectionStatus(EnumConnectionStatus.CONNECTING);
            // store away the connection mode
            mPreviousWiFiConnectionMode = payload.getConnectionMode();
        } else {
            log.e(TAG, "invalid event instance");
            bRet = false;
        }
        return bRet;
    }

    /**
     * Processes the logic to handle cancellation of connections
     * 
     * @param evt
     *            CancelConnectinoEvent
     * @return boolean boolean indicating the return code for the event
     */
    private boolean onCancelConnectionEvent(CancelConnectionEvent evt) {
        boolean handled = true;
        AbstractState currentState = super.getCurrentState();
        // In idle the event is reported as unhandled, but the cancel broadcasts below are still
        // sent.
        if (currentState == mIdleState) {
            handled = false;
        }

        DisconnectPayload payload = (DisconnectPayload) evt.getPayload();
        WiFiNetwork network = (WiFiNetwork) payload.getNetwork();

        boolean sendDisconnected = false;

        // A network still waiting for its key never got as far as associating. It records no
        // cancel statistics, carries status code 0, and is also reported as disconnected, followed
        // by an MDS check.
        if (network.getConnectionStatus() == EnumConnectionStatus.WIFI_KEY_REQUIRED) {
            sendDisconnected = true;
        }

        int statusCode = 0;
        OMAccumulator accumulator = mConnectionAccumulatorHelper.getActiveAccumulator();
        // Any other cancelled attempt closes its accumulator with connection status "0", status
        // code 23003 and the end time in two forms. The same code goes out in the broadcast.
        if (network.getConnectionStatus() != EnumConnectionStatus.WIFI_KEY_REQUIRED) {
            mConnectionAccumulatorHelper.setINRParams(network, accumulator);
            accumulator.addLeafAccumulator(new OMLeafAccumulator("connectionStatus", "0"));
            accumulator.addLeafAccumulator(new OMLeafAccumulator("connectionStatusCode", String
                    .valueOf(23003)));
            accumulator.addLeafAccumulator(new OMLeafAccumulator("ConnectionEndTime", TimeUtil.getCurrentTime()));
            accumulator.addLeafAccumulator(new OMLeafAccumulator("ConnectionEndTimeMillis", Long.toString(System
                    .currentTimeMillis())));
            statusCode = 23003;
        }

        network.setConnectionStatus(EnumConnectionStatus.CONNECTION_CANCELLED);
        broadcastConnectionEvent(EnumConnectionStatus.CONNECTION_CANCELLED, network, statusCode);
        // if the network required a key, also send a disconnected message and check for MDS connection
        if (sendDisconnected) {
            network.setConnectionStatus(EnumConnectionStatus.DISCONNECTED);
            broadcastConnectionEvent(EnumConnectionStatus.DISCONNECTED, network);
            checkAndNotifyMDSConnection();
        }

        return handled;
    }

    /**
     * Processes the logic for the ConnectingState
     * 
     * @param connectingEvent
     *            the link connecting event
     * @return boolean indicating the handled status for the event
     */
    private boolean onLinkConnectingEvent(LinkConnectingEvent connectingEvent) {
        boolean bRet = true;
        mWifiConnectingTime = new Date();
        if (connectingEvent.getPayload() instanceof WifiLinkPayload) {
            WifiLinkPayload netPayload = (WifiLinkPayload) connectingEvent.getPayload();
            WiFiNetwork wifiNetwork = netPayload.getWifiNetwork();

            // reset the pre-auth blacklist flag once a connection happens
            wifiNetwork.setBlackListedInPreAuth(false);
            // The connecting network is replaced only by one with an SSID, so an event for an
            // unnamed network keeps the earlier one.
            if (wifiNetwork.ssidDefined()) { //only if valid ssid
                mConnectingNetwork = wifiNetwork;
            }
        } else {
            log.e(TAG, "invalid event instance");
            bRet = false;
        }
        return bRet;
    }

    private boolean onLinkDisconnectedEvent(WifiLinkEvent evt) {

        WifiLinkPayload payload = (WifiLinkPayload) evt.getPayload();
        WiFiNetwork network = payload.getWifiNetwork();

        // A link disconnect becomes a WifiDisconnectedEvent, which takes any state to
        // disconnected.
        WifiDisconnectedEvent conMgrEvt = new WifiDisconnectedEvent(network,
                getConnectMode());
        conMgrEvt.setAccumulator(mConnectionAccumulatorHelper.getActiveAccumulator());
        super.postEvent(conMgrEvt);

        return true;
    }

    /*
     * Sets the auto redirect and timeout policies of the am I on test for the network in the payload
     * 
     * @param testAmIOnEvent
     *            the am I on event
     * @return boolean indicating the return code for the event
     */
    private boolean onTestAmIOnEvent(TestAmIOnEvent testAmIOnEvent) {
        synchronized (this) {
            boolean bRet = true;
            // The connected time is stamped when the am-I-on test starts, not when the connected
            // state is reached.
            mWifiConnectedTime = new Date();
            if (testAmIOnEvent.getPayload() instanceof TestAmIOnPayload) {
                TestAmIOnPayload payload = (TestAmIOnPayload) testAmIOnEvent.getPayload();
                WiFiNetwork network = (WiFiNetwork) payload.getNetwork();
                // Auto-redirect and timeout are looked up per SSID for the am-I-on test.
                testAmIOnEvent.setAutoRedirectEnabled(CMPolicyManager.getInstance().isAutoRedirectEnabled(
                        network.mSsid, AutoRedirectPolicy.Type.AM_I_ON));
                testAmIOnEvent.setTimeoutPolicy(CMPolicyManager.getInstance().getTimeout(network.mSsid,
                        TimeoutPolicy.Type.AM_I_ON));
            } else {
                log.e(TAG, "invalid event instance");
                bRet = false;
            }
            return bRet;
        }
    }

    private boolean onWalledGardenEvent(WalledGardenEvent event) {
        if (event.getPayload() instanceof WalledGardenPayload) {
            WalledGardenPayload payload = (WalledGardenPayload) event.getPayload();
            payload.setAmIOnEntries(Config.getInstance(mContext).getAmIOnList());
        } else if (event.getPayload() instanceof ServiceCheckPayload) {
            ServiceCheckPayload payload = (ServiceCheckPayload) event.getPayload();
            payload.setAmIOnEntries(Config.getInstance(mContext).getAmIOnList());
        }
        log.i(TAG, "current network in associated, posssibly no internet");
        return true;
    }

    /*
     * Processes the initial logic in the logging-in state
     * 
     * @param loginEvent
     *            - the logging in event
     * @return Boolean indicating whether the event was successfully processed
     */
    private boolean onLogInEvent(LoginEvent loginEvent) {
        boolean bRet = true;
        LoginPayload payload = (LoginPayload) loginEvent.getPayload();
        WiFiNetwork network = (WiFiNetwork) payload.getNetwork();
        loginEvent.setConnectionMode(getConnectMode());
        loginEvent.setAmIOnList(mAmIOnList);
        loginEvent.setISEELPublicKey(mISEELPublicKey);
        loginEvent.setISEELAlgorithm(mISEELAlgorithm);
        loginEvent.setISEELKeyVersion(mISEELKeyVersion);
        // Sending the required fhis data for Authentication handling
        if ((network.getAccessType().equals(EnumAuthenticationMethod.FHIS)) && (network.mNwRec != null)) {

            FhisLoginData fhisLoginData = new FhisLoginData();
            FhisData fhisData = network.mNwRec.getJsFhisData();
            if (fhisData != null) {
                log.d(TAG, "onLogInEvent ", fhisData.toString());
            }

            fhisLoginData.setFhisData(fhisData);
            fhisLoginData.setBssid(network.getBSSID());
            fhisLoginData.setSsid(network.getSSID());
            loginEvent.setFhisData(fhisLoginData);

        }

        return bRet;
    }

    /**
     * This method is called when login succeeds
     * 
     * @param evt
     *            - login success event
     * @return true if the event was processed successfully
     */
    private boolean onLoginSuccessEvent(LoginSuccessEvent evt) {

        LoginResultPayload payload = (LoginResultPayload) evt.getPayload();
        payload.getLoginResult();

        return true;
    }

    /*
     * Processes a connection failure; demotes failed GIS logins where applicable and forwards some response codes to
     * the handler
     * 
     * @param evt
     *            - the connection failed event
     * @return Boolean indicating whether the event was successfully processed
     */
    private boolean onConnectionFailedEvent(ConnectionFailedEvent evt) {
        boolean result = true;

        ConnectivityPayload connPayload = (ConnectivityPayload) evt.getPayload();

        // Association failures are accepted with no extra work. Login failures may record a
        // demotion and forward two codes to the handler. Pre-auth action failures are accepted,
        // and any other payload type reports false.
        if (!(connPayload instanceof AssociationFailedPayload)) {
            if (connPayload instanceof LoginResultPayload) {
                LoginResultPayload payload = (LoginResultPayload) connPayload;
                WiFiNetwork network = (WiFiNetwork) payload.getNetwork();
                int responseCode = payload.getLoginResult();
                
                if(payload.getAuthMethod() == EnumAuthenticationMethod.GIS
                	&& (((responseCode == 17105) 
                	|| (responseCode == 17103))
                	&& (payload.getConnectionMode() == EnumConnectionMode.USER_CONN) || !isClientInitiatedConnection()))
                {
                	recordConnectionEvent(network, AutoConnectMgr.Action.DEMOTE);
                }
                
                // These two codes are dropped when they arrive through onAuthNotification. This is
                // the path by which they reach the handler, wrapped in a new GisAuthNotification.
                if ((17100 == responseCode)
                        || (17505 == responseCode)) {
                    Message msg = Message.obtain(mHandler, HSMG_AUTH_RESULT,
                            new GisAuthNotification(responseCode));
                    mHandler.sendMessage(msg);
                }

            } else if (!(connPayload instanceof PreAuthActionPayload)) {
                result = false;
            }
        }
        return result;
    }

    /*
     * Called on a Wi-Fi connected event; registers with Devicescape
     */
    private boolean onWifiConnected(WifiConnectedEvent evt) {
        com.sollevel.util.Log.i(TAG, new Object[] { "onWifiConnected , calling DSRegister" });
        registerDS();
        return true;
    }

    /**
     * Implements the logic when Wi-Fi goes into disconnecting state
     * 
     * @param evt
     *            WifiDisconnectingEvent
     * @return boolean indicating the status of handling this event
     */
    private boolean onWifiDisconnecting(WifiDisconnectingEvent evt) {
        boolean bRet = true; // handled
        // Reported as unhandled when the Wi-Fi state machine has no connection in progress or up.
        if (!mWifiSM.isConnectedOrConnecting()) {
            log.i(TAG, "no active connection found to disconnect");
            bRet = false;
        }

        return bRet;
    }

    /*
     * Resets the app visibility state and sets the disconnect end time
     */
    private boolean onWifiDisconnected(WifiDisconnectedEvent evt) {
        boolean bRet = true;
        // Visibility is reset only for a disconnect payload. The disconnect end time is set for
        // every event, after the other disconnect work.
        if (evt.getPayload() instanceof DisconnectPayload) {
            mAppVisibilityDuringConHelper.resetAppVisibility();
            // remove the listener if set for AppInForeground event
            mAppVisibilityDuringConHelper.removeListener();
        } else {
            bRet = false;
        }
        //Set disconnect end time after completion of all network disconnect tasks
        mConnectionAccumulatorHelper.setDisconnectEndTime();
        return bRet;
    }

    /**
     * Implements the logic when disconnect is requested
     * 
     * @param evt
     *            DisconnectRequestEvent
     * @return boolean indicating whether the event was processed successfully
     */
    private boolean onDisconnectRequestEvent(DisconnectRequestEvent evt) {
        AbstractState currentState = super.getCurrentState();
        return !((currentState == mIdleState) || (currentState == mMdsConnectedState));
    }

    private boolean onLinkLocal(LinkLocalEvent wificonnectedEvent) {
        return true;
    }

    /*
     * Determine the response on receiving an IP address
     */
    private boolean onIPAcquiredEvent(IPAcquiredEvent event) {
        if(event != null)
        {
            IPAcquiredPayload payload = (IPAcquiredPayload)event.getPayload();
            WiFiNetwork wiFiNetwork = (WiFiNetwork)payload.getNetwork();
            // The inflight URL map attached here is the same per-SSID map retryConnection uses to
            // choose the pre-am-I-on path.
            event.setInflightUrlMap(CMPolicyManager.getInstance().getUrlMap(wiFiNetwork.getSSID()));
        }

        log.i(TAG, "RECEIVED_IP: ", mWifiSM.getDhcpInfo(), " SSID: ", mWifiSM.getConnectionInfo()
                .getSSID(), " AccessType: ", getCurrentAccessType());
        return true;
    }

    private boolean onWifiTransportRequestEvent(WifiTransportRequestEvent evt) {
        log.i(TAG, "onWifiTransportRequestEvent");
        return true;
    }

    private boolean onMdsConnectedEvent(MdsConnectedEvent evt) {
        log.i(TAG, "MDS connected");

        OMAccumulator accumulator = mConnectionAccumulatorHelper
                .getAccumulator(ConnectionAccumulatorHelper.AccumulatorState.MDS_CONNECTION_REQUEST);
        evt.setAccumulator(accumulator);
        return true;
    }

    /**
     * Handles a logout event
     * 
     * @param evt
     *            LogoutEvent
     * @return boolean indicating the execution status
     */
    private boolean onLogoutEvent(LogoutEvent evt) {
        return true;
    }

    /**
     * Method called when logout completion successfully completes
     * 
     * @param evt
     *            LogoutCompleteEvent
     * @return boolean indicating the execution status
     */
    private boolean onLogoutCompleteEvent(LogoutCompleteEvent evt) {
        return (true);
    }

    /**
     * Handles the Wi-Fi event from the Wi-Fi state machine - by sending to an appropriate state. Get the Wi-Fi link
     * event from the Wi-Fi state machine and get the WiFiNetwork config from its payload. Then fetch the WiFiNetwork
     * record from its local list and send the appropriate Connection event containing the correct WiFiNetwork config
     * object to the state machine of the connection manager.
     * 
     * @param wifiEvent
     *            WifiLinkEvent containing the corresponding connectionevent, accumulator along with the WiFiNetwork
     *            payload
     */
    private void handleWiFiNotification(WifiLinkEvent wifiEvent) {
        StateMachineEvent connEvt = null;
        WifiLinkPayload payload = (WifiLinkPayload) wifiEvent.getPayload();
        //get the payload from the event
        WiFiNetwork currentNetworkPayload = payload.getWifiNetwork();
        EnumConnectionStatus currentStatus = EnumConnectionStatus.DISCONNECTED;

        log.i(TAG, "received Wifi event: ", wifiEvent.getName(), " network: ", currentNetworkPayload.mSsid);

        // handle association failed events
        WiFiNetwork currentNetwork = null;
        // Association and IP failures first look the network up with fetchNetwork. Every other
        // event, and a failed lookup, goes through getFromNetworkService, which also copies the
        // BSSID and signal from the payload.
        if (wifiEvent instanceof LinkAssociationFailedEvent || wifiEvent instanceof LinkIPFailedEvent) {
            currentNetwork = NetworkService.getInstance(mContext).fetchNetwork(currentNetworkPayload.mSsid,
                    currentNetworkPayload.mSecurity);
        }
        if (currentNetwork == null) {
            currentNetwork = getFromNetworkService(currentNetworkPayload);
        }

        OMAccumulator accumulator = mConnectionAccumulatorHelper.getActiveAccumulator();
        // The mode is read once here, before the inherited-connection branch below may change the
        // stored mode. The failure and IP events built further down carry this earlier value.
        EnumConnectionMode connectionMode = getConnectMode();
        // An accumulator that is missing, or a mode of UNINITIALIZED, marks the start of a new
        // connection record. UNINITIALIZED is returned only in the idle state, so a link event
        // arriving then is treated as a connection the OS made on its own. In that case the dir
        // refresh counter is incremented and the Themis response is refreshed from cache. The
        // directory record is loaded only when that response is not empty. The mode becomes
        // OS_CONN, the previous accumulator is serialized, and the visibility tracking is set. In
        // both cases a fresh "ConnectionInfo" accumulator becomes the active one.
        if ((accumulator == null) || (getConnectMode() == EnumConnectionMode.UNINITIALIZED)) {
            if (getConnectMode() == EnumConnectionMode.UNINITIALIZED) {
                com.sollevel.jsonlog.connection.Log.incrementCounter();

                NetworkService.getInstance(mContext).updateThemisResponseFromCache(currentNetwork);

                if (!currentNetwork.hasEmptyThemisNetworksResponse()) {
                    currentNetwork.loadDirectoryRecord(mContext);
                }
                log.i(TAG, "Possible inherited connection to: ", currentNetwork.mSsid);
                mPreviousWiFiConnectionMode = EnumConnectionMode.OS_CONN;
                DataAccumulator.getInstance().serializeAccumulator(mContext, accumulator);
                currentNetwork.setRoamingAlertShown(false);
                //Set INR Params for network connected by OS
                setAppVisibilityDuringConnection(currentNetwork, mPreviousWiFiConnectionMode);

            }
            accumulator = new OMAccumulator("ConnectionInfo");
            mConnectionAccumulatorHelper.setActiveAccumulator(accumulator);
        }

        // The NetworkInfo child is built once per accumulator. Later link events for the same
        // attempt reuse it. The user-probe flag on the network is taken from the current auth
        // record at that moment; with no auth record the flag is left as it was.
        if(!accumulator.hasChildAccumulator("NetworkInfo")){
            log.i(TAG, "Network Info accumulator not found, creating one..");
            mConnectionAccumulatorHelper.setConnectionInfo(currentNetwork, mPreviousWiFiConnectionMode, mContext,
                    accumulator, getCurrentSessionId());
            if (currentNetwork.getCurrentAuthRecord() != null) {
            	if(currentNetwork.getCurrentAuthRecord().isThemisUserProbe())
             	   currentNetwork.setUserProbeEnabled(true);
                else
                   currentNetwork.setUserProbeEnabled(false); 
            } 
        }

        log.d(TAG, "fetched from NetworkService: ", currentNetwork.mSsid);

        // Maps each Wi-Fi link event to a connection manager event. LinkInitiated and
        // LinkConnecting both become LinkConnectingEvent. WifiKeyRequired only sets the status and
        // posts nothing. LinkAuthenticating changes nothing, so its status stays DISCONNECTED and
        // it is neither broadcast nor posted.
        if (wifiEvent instanceof LinkInitiatedEvent) {
            currentStatus = EnumConnectionStatus.LINK_CONNECTING;
            connEvt = new LinkConnectingEvent(currentNetwork);
        } else if (wifiEvent instanceof LinkConnectingEvent) {
            currentStatus = EnumConnectionStatus.LINK_CONNECTING;
            connEvt = new LinkConnectingEvent(currentNetwork);
        } else if (wifiEvent instanceof ObtainIPAddrEvent) {
            log.i(TAG, "Obtaining IP: ", currentNetwork.mSsid);
            currentStatus = EnumConnectionStatus.OBTAINING_IP;
            connEvt = new ObtainIPAddrEvent(currentNetwork);
        } else if (wifiEvent instanceof LinkIPFailedEvent) {
            log.i(TAG, "IP acquisition failed for network: ", currentNetwork.mSsid);
            currentStatus = EnumConnectionStatus.IP_CONFIG_FAILED;
            connEvt = new ConnectionFailedEvent(EnumAssociationFailReason.FAILED_TO_OBTAIN_IP, connectionMode,
                    currentNetwork);
        } else if (wifiEvent instanceof LinkAssociationFailedEvent) {
            log.i(TAG, "Association failed: ", currentNetwork.mSsid);
            currentStatus = EnumConnectionStatus.ASSOCIATION_FAILED;
            connEvt = new ConnectionFailedEvent(EnumAssociationFailReason.ASSOCIATION_FAILED, connectionMode,
                    currentNetwork);
        } else if (wifiEvent instanceof LinkConnectedEvent) {
            currentStatus = EnumConnectionStatus.LINK_CONNECTED;

            String clientIP = mWifiSM.getIpAddress();
            OMDhcpInfo dhcp = mWifiSM.getDhcpInfo();
            // A connected link without DHCP info from the OS is turned into a FAILED_TO_OBTAIN_IP
            // failure rather than an IPAcquiredEvent.
            if (dhcp != null) {
                connEvt = new IPAcquiredEvent(connectionMode, currentNetwork, clientIP, dhcp);
            } else {
                // we received a connected event, but we do not have any ip address information from the OS.
                connEvt = new ConnectionFailedEvent(EnumAssociationFailReason.FAILED_TO_OBTAIN_IP,
                        connectionMode, currentNetwork);
            }
        } else if (wifiEvent instanceof WifiKeyRequiredEvent) {
            currentStatus = EnumConnectionStatus.WIFI_KEY_REQUIRED;
        } else if (wifiEvent instanceof WifiKeyInvalidEvent) {
            log.i(TAG, "Association failed (******): ", currentNetwork.mSsid);
            currentStatus = EnumConnectionStatus.WIFI_KEY_INVALID;
            connEvt = new ConnectionFailedEvent(EnumAssociationFailReason.WIFI_KEY_INVALID, connectionMode,
                    currentNetwork);
        } else if (wifiEvent instanceof LinkAuthenticatingEvent) {
            // No-Op
        } else if (wifiEvent instanceof LinkAuthenticationFailed) {
            currentStatus = EnumConnectionStatus.LOGIN_FAILED;
            connEvt = new ConnectionFailedEvent(EnumAssociationFailReason.EAP_AUTHENTICATION_FAILURE, connectionMode,
                    currentNetwork);
        } else if (wifiEvent instanceof LinkDisconnectingEvent) {
            log.i(TAG, "disassociating: ", currentNetwork.mSsid);
            currentStatus = EnumConnectionStatus.DISCONNECTING;
            connEvt = new LinkDisconnectingEvent(currentNetwork);
        } else if(wifiEvent instanceof LinkDisconnectedEvent) {
            log.i(TAG, "disassociated: ", currentNetwork.mSsid);
            connEvt = new LinkDisconnectedEvent(currentNetwork);
        }

        // broadcast the connection event
        printNetworkProperties(currentStatus, currentNetwork);
        // If disconnected, ip config failed, association failed, wifikey invalid, Eap auth failed, then rely on other
        // handlers which take care of posting correct event rather than broadcasting it here.
        if ((currentStatus != EnumConnectionStatus.DISCONNECTED)
                && (currentStatus != EnumConnectionStatus.IP_CONFIG_FAILED)
                && (currentStatus != EnumConnectionStatus.ASSOCIATION_FAILED)
                && (currentStatus != EnumConnectionStatus.WIFI_KEY_INVALID)
                && (currentStatus != EnumConnectionStatus.LOGIN_FAILED)) {
            // During a Themis probe the status goes out as a ThemisProbeEvent and the network's
            // own connection status is left unchanged. Clients listening for connection events
            // therefore see nothing from a probe.
            if (getCurrentState().getClass().equals(ThemisProbingState.class)) {
                broadcastThemisProbeEvent(currentStatus, currentNetwork);
            } else {
                currentNetwork.setConnectionStatus(currentStatus);
                broadcastConnectionEvent(currentStatus, currentNetwork);
            }

        }
        if (connEvt != null) {
            // The posted event carries the accumulator chosen above, which may be the fresh one
            // just created.
            connEvt.setAccumulator(accumulator);
            super.postEvent(connEvt);
        }
    }

    /**
     * Method called when a WifiLinkEvent is received, it then calls the appropriate method to process.
     * 
     * @param wifiEvent
     *            - the wifi notification event
     */
    @Override
    public void onWifiNotification(WifiLinkEvent wifiEvent) {
        synchronized (this) {
            // Only queues the event. handleWiFiNotification always runs later on the handler
            // thread, in arrival order.
            Message message = Message.obtain(mHandler, HMSG_WIFI_NOTIFICATION, wifiEvent);
            mHandler.sendMessage(message);
        }
    }

    /**
     * Broadcasts a ThemisProbeEvent with the current status of the probed network
     * 
     * @param currentStatus
     * @param currentNetwork
     */
    private void broadcastThemisProbeEvent(EnumConnectionStatus currentStatus, WiFiNetwork currentNetwork) {
        ThemisProbeEvent themisProbeEvent = new ThemisProbeEvent(currentStatus,
                currentNetwork, EnumConnectionMode.THEMIS_PROBE);
        EventCenter.getInstance().broadcast(themisProbeEvent);
    }

    /**
     * Print the properties of the network object passed in for debug purposes
     * 
     * @param connStatus
     *            connection status
     * @param network
     *            Wi-Fi network object to be printed
     */
    public final void printNetworkProperties(EnumConnectionStatus connStatus, WiFiNetwork network) {
        if (network == null) {
            log.e(TAG, "cannot print network properties - network instance is null");
        } else {
            log.i(TAG, String.format("state: %s network properties: %s instance=%x", connStatus,
                    network.toString(), network.hashCode()));
        }
    }

    /**
     * Fetches the network from NetworkService and updates its BSSID and signal from the given network
     * 
     * @param network
     *            the network received with the event
     */
    private WiFiNetwork getFromNetworkService(WiFiNetwork network) {
        WiFiNetwork currentNetwork = NetworkService.getInstance(mContext).getNetwork(
                network.mSsid, network.mSecurity);
        // The BSSID is copied only when it is present and not the all-zero address. The signal is
        // copied only above -99, so an unknown reading does not overwrite the stored level.
        if (network.mBssid != null && network.mBssid.length() > 0 && !network.mBssid.equals("00:00:00:00:00:00")) {
            currentNetwork.setBssid(network.mBssid);
        }
        if(network.mSignalLevel > -99)
        {
        	currentNetwork.setSignal(network.mSignalLevel); // so gui can show correct signal
        }
        return currentNetwork;
    }

     private WiFiNetwork getActiveNetwork() {
        return NetworkService.getInstance(mContext).getActiveNetwork();
    }

    /**
     * Printable version of various components in CM
     * 
     * @return string representation of all data members
     */
    @Override
    public String toString() {
        return "### ConnectionMgr\n" + "mConnectingNetwork=" + mConnectingNetwork
                + "\nAccessType="
                + mConnectingNetwork.getAccessType()
                + "\n" + "mNaiString= \n" + (mWifiSM != null ? mWifiSM.toString() : "mWiFiManager==null\n")
                + (mACM != null ? mACM.toString() : "mACM==null\n")
                + "\n";
    }

    public void setAppVisibilityDuringConnection(WiFiNetwork network, EnumConnectionMode connMode) {
        // Networks without assessment support skip this, so the visibility value stays whatever it
        // was.
        if (!network.isAssessSupported()) {
            log.i(TAG, "INR Params not required to be set.return");
            return;
        }
        mAppVisibilityDuringConHelper.setAppVisibilityDuringConnection(network, connMode);
    }

    public EnumAppVisibilityDuringConnection getAppVisibilityDuringConnection() {
        return mAppVisibilityDuringConHelper.getAppVisibilityDuringConnection();
    }

    public String incrementSessionId(AuthNetworkRecord authRecord) {
        return mSessionIdMgr.increment(authRecord);
    }

    public String getCurrentSessionId() {
        return mSessionIdMgr.getCurrentSessionId();
    }

    public String updateSessionId(AuthNetworkRecord authNetworkRecord) {
        return mSessionIdMgr.updateSessionId(mContext, authNetworkRecord);
    }

    public String getDialerId() {
        return mSessionIdMgr.getDialerId();
    }

    public String getDialerCounter() {
        return mSessionIdMgr.getDialerCounter();
    }

    public WiFiNetwork getConnectingNetwork() {
        return mConnectingNetwork;
    }

    private EnumAuthenticationMethod getCurrentAccessType() {
        WiFiNetwork network = getActiveNetwork();
        return network != null ? network.getAccessType() : EnumAuthenticationMethod.Unknown;
    }

    private class IgnoreConnectEventListener extends OMEventReceiver<OMIgnoreConnectEvent> {
        @Override
        public void onEvent(OMIgnoreConnectEvent event) {
            synchronized(this) {
                WiFiNetwork network = event.getNetwork();
                // In the preconnect phase the request is only dropped, and the flag cleared. While
                // logging in the attempt is cancelled. In any other state the event is ignored.
                if (isPreConnectPhase()) {
                    log.i(TAG, "ignoring connect request for network: " + network.mSsid);
                    setPreConnectPhase(false);
                } else if (isLoggingIn()) {
                    log.i(TAG, "ignoring login request for network: " + network.mSsid);
                    connectionAttemptRejected();
                }
            }
        }
    }

    private class ProceedConnectEventListener extends OMEventReceiver<OMProceedConnectEvent> {
        @Override
        public void onEvent(OMProceedConnectEvent event) {
            synchronized(this){
                // check state to determine if the connection process to be initiated is still valid
                startConnection(event.getConnectionMode(), event.getWifiNetwork());
            }
        }

    }

    private class OMAuthenticatorEventReceiver extends OMEventReceiver<OMAuthenticatorEvent> {
        @Override
        public void onEvent(OMAuthenticatorEvent event) {
            AuthNotification notification = event.getAuthNotification();
            // Discard GISAuth events if we are in Themis probe state
            if (!isThemisProbeInProgress() && notification instanceof GisAuthNotification) {
                onAuthNotification(notification);
            }

        }
    }

    private class TestAmIOnCallback implements TestAmIOn.IAmIOnCallback {

        @Override
        public void onTestAmIOnCallback(TestAmIOn.INTERNET_STATUS status, int id) {
            // Runs under the manager's lock, so the state read and the event post happen against
            // one state.
            synchronized (ConnectionManagerSM.this) {
                AbstractState currentState = getCurrentState();
                EnumConnectionMode connectionMode = getConnectMode();
                if (status == TestAmIOn.INTERNET_STATUS.CONNECTED) {
                    log.i(TAG, "Random internet connectivity result: CONNECTED");
                    WiFiNetwork connectedNetwork = getActiveNetwork();                             
                    // A CONNECTED result is acted on only behind a walled garden or after a failed
                    // login; in other states it is ignored.
                    if (currentState == mWalledGardenState) {
                        if (connectedNetwork != null) {
                            // An open network reached by the client reports 23000. A network that
                            // requires authentication, or an open OS connection, reports 14407.
                            int connectStatusCode = 23000;
                            EnumAuthenticationMethod authMethod = connectedNetwork.getAccessType();
                            if (connectedNetwork.requiresAuthentication()) { 
                            		connectStatusCode = 14407;
                            }
                            else if (connectionMode == EnumConnectionMode.OS_CONN)  { // open os connection, am-i-on could have been launched while associated
                        		connectStatusCode = 14407;
                            }
                            WifiConnectedEvent evt = new WifiConnectedEvent(connectStatusCode, connectionMode, 
                                                                            authMethod, connectedNetwork, EnumConnectSuccessReason.AM_I_ON);
                            evt.setAccumulator(mConnectionAccumulatorHelper.getActiveAccumulator());
                            postEvent(evt);
                        }

                    } else if (currentState == mLoginFailedState) {
                        // Reset the Auth components and post the success event
                        OMAccumulator connectionAccumulator = mConnectionAccumulatorHelper.getActiveAccumulator();
                        // The failed login's Authentication record is removed before reporting
                        // success, so the connection is not recorded as a failed login.
                        connectionAccumulator.removeAccumulator("Authentication");
                        int connectStatusCode = 23000;
                        EnumAuthenticationMethod authMethod = connectedNetwork.getAccessType();
                        WifiConnectedEvent evt = new WifiConnectedEvent(connectStatusCode, connectionMode,
                                authMethod, connectedNetwork, EnumConnectSuccessReason.AM_I_ON);
                        evt.setAccumulator(mConnectionAccumulatorHelper.getActiveAccumulator());
                        postEvent(evt);
                    }

                } else {
                    // A failed result is ignored while an attempt is under way. Otherwise it posts
                    // WalledGardenEvent, which moves the state only from the states that list that
                    // transition.
                    if (isWifiConnecting()) {
                        log.d(TAG, "Ignoring AmIOn callback because connection process is underway. CurrentState = ", currentState);
                    } else {
                        log.i(TAG, "Internet connectivity check failed, will fall to associated state");
                        WiFiNetwork connectedNetwork = getActiveNetwork();
                        WalledGardenEvent evt = new WalledGardenEvent(true, connectionMode, connectedNetwork);
                        evt.setAccumulator(mConnectionAccumulatorHelper.getActiveAccumulator());
                        postEvent(evt);
                    }
                }
            }
        }
    }

    // Back ground foreground states & events
    // UNINITIALIZED => Default state
    // BACKGROUND => When the app is running in the background during connection attempt
    // FOREGROUND => When the app is in the foreground during the connection attempt
    private class AppVisibilityDuringConnectionHelper {
        private EnumAppVisibilityDuringConnection mAppVisibilityDuringConnection = EnumAppVisibilityDuringConnection.UNINITIALIZED;
        IAppInForegroundListener listener = null;

        public EnumAppVisibilityDuringConnection getAppVisibilityDuringConnection() {
            return mAppVisibilityDuringConnection;
        }

        public void resetAppVisibility() {
            mAppVisibilityDuringConnection = EnumAppVisibilityDuringConnection.UNINITIALIZED;
        }

        public void removeListener() {
            if (listener != null) {
                AppVisibilityHelper.removeAppInForegroundListener(listener);
            }
        }

        private void registerForAppInForegroundEvent() {
            removeListener();
            listener = new IAppInForegroundListener() {
                @Override
                public void onAppInForeground() {
                    mAppVisibilityDuringConnection = EnumAppVisibilityDuringConnection.FOREGROUND;
                    // remove the listener so as not to remain registered
                    AppVisibilityHelper.removeAppInForegroundListener(listener);
                }
            };
            AppVisibilityHelper.addAppInForegroundListener(listener);
        }

        public void setAppVisibilityDuringConnection(WiFiNetwork network, EnumConnectionMode connMode) {

            // The active mode decides, not connMode; connMode is only logged. A user connection
            // always counts as foreground.
            EnumConnectionMode activeConnMode = getConnectMode();
            if (activeConnMode == EnumConnectionMode.USER_CONN) {
                mAppVisibilityDuringConnection = EnumAppVisibilityDuringConnection.FOREGROUND;
            } else {
                boolean bAppVisibilityDuringConnection = AppVisibilityHelper.isAppInForeground();
                log.d(TAG, "connectionMode=", connMode, "bAppVisibilityDuringConnection=",
                        bAppVisibilityDuringConnection);

                if (bAppVisibilityDuringConnection) {
                    mAppVisibilityDuringConnection = EnumAppVisibilityDuringConnection.FOREGROUND;
                } else {
                    // Starting in the background registers a one-time listener. That listener
                    // switches the value to FOREGROUND the first time the app comes forward during
                    // the attempt.
                    mAppVisibilityDuringConnection = EnumAppVisibilityDuringConnection.BACKGROUND;
                    log.d(TAG, "registerForAppInForegroundEvent");
                    registerForAppInForegroundEvent();
                }
            }
            log.d(TAG, "connectionMode=", connMode, "AppVisibilityDuringConnection=",
                    mAppVisibilityDuringConnection);
        }
    }

    private class MyHandler extends Handler {
        MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HMSG_TEST_INTERNET:
                    testConnectivity();
                    break;
                case HMSG_WIFI_NOTIFICATION:
                    handleWiFiNotification((WifiLinkEvent) msg.obj);
                    break;
                case HSMG_AUTH_RESULT: {
                    AuthNotification authNotify = (AuthNotification) msg.obj;
                    processAuthNotification(authNotify);
                    break;
                }
                default:
                    break;
            }
        }

        /**
         * Launches the url in the browser
         * 
         * @param uri
         */
        private void launchUrl(Uri uri) {
            // launch internet browsing;
            Intent webIntent = new Intent(Intent.ACTION_VIEW, uri);
            // The browser is started from a non-activity context, which Android allows only with
            // FLAG_ACTIVITY_NEW_TASK.
            webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(webIntent);
        }

        /*
         * Checks if the URL is a valid http/https URL
         * 
         * @param inputURL
         */
        private boolean validateURl(String inputURL) {
            boolean result = false;

            try {
                URL url = new URL(inputURL);
                if (url.getProtocol() == null) {
                    log.e(TAG, "no protocol");
                    result = false;
                } else if ("http".equals(url.getProtocol()) || "https".equals(url.getProtocol())) {
                    result = true;
                }
            } catch (MalformedURLException e) {
                log.e(TAG, "invalid url exception: ", e.getMessage());
                result = false;
            }

            return result;
        }

        /**
         * Handles the captcha failure scenario by disconnecting without demotion
         */
        private int processCaptchaFailure() {

            // A captcha failure disconnects with Action.NONE, so the network is not recorded as
            // demoted.
            disconnect(AutoConnectMgr.Action.NONE);
            return 26;
        }

        /**
         * Launches the gateway redirect url or the local content url after a GIS success
         * 
         * @param authResult
         *            - GisAuthNotification
         */
        private void doPostGisSuccessTasks(GisAuthNotification authResult) {
            WiFiNetwork network = getActiveNetwork();

            if (network == null) {
                log.e(TAG, "no active network to doPostGisSuccessTasks");
                return;
            }

            if (network.mNwRec == null) {
                log.e(TAG, "network record is null");
                return;
            }
            Uri uri = null;
            // A record with the gateway-returned flag opens the redirect URL from the auth result.
            // Otherwise it opens the record's local content URL. A missing or invalid URL is
            // logged and nothing is launched.
            if (network.mNwRec.getGatewayReturnedURLFlag()) {
                if (authResult == null) {
                    log.e(TAG, "no auth result");
                    return;
                }

                String redirectionUrl = authResult.getRedirectionUrl();

                if (!StringUtil.isNullOrEmpty(redirectionUrl) && validateURl(redirectionUrl)) {
                    log.i(TAG, "redirection url is ",redirectionUrl);
                    uri = Uri.parse(redirectionUrl);
                    if (uri != null) {
                        launchUrl(uri);
                    } else {
                        log.i(TAG, "gateway URI is null");
                    }
                } else {
                    log.i(TAG, "invalid/missing gateway redirect url");
                }

            } else {
                String url = network.mNwRec.getLocalContentURL();
                if (!StringUtil.isNullOrEmpty(url) && validateURl(url)) {
                    log.i(TAG, " redirection url is set to  " + url);
                    uri = Uri.parse(url);
                    if (uri != null) {
                        launchUrl(uri);
                    } else {
                        log.i(TAG, "local content uri is null");
                    }
                } else {
                    log.i(TAG, "invalid/missing local content url");
                }
            }
        }

        private void processAuthNotification(AuthNotification authNotify) {
            if (authNotify == null) {
                log.e(TAG, "error processing auth result");
            }

            if (authNotify instanceof CaptchaNotification) {
                mCaptchaMessage = (CaptchaNotification) authNotify;
            }
            if (authNotify instanceof GisAuthNotification) {
                onGisAuthNotification((GisAuthNotification) authNotify);
            }
        }

        private void onGisAuthNotification(GisAuthNotification authResult) {
            if (authResult == null) {
                log.e(TAG, "error in gis auth result");
            } else {
                int responseCode = authResult.getResponseCode();
                // Codes 14407 and 17050 run the post-success tasks, and 20003 disconnects. Every
                // other code is ignored.
                switch (responseCode) {
                    case 14407:
                    case 17050:
                        doPostGisSuccessTasks(authResult);
                        break;

                    case 20003:
                        processCaptchaFailure();
                        break;
                    default:
                        // no-op
                }
            }
        }

    }

    private class AppVisibilityHandler extends OMEventReceiver<AppVisibilityEvent> {
        boolean mIsInForeground = false;
        long mBackgroundTime = 0;
        final int TEN_SECS = 10 * 1000;

        @Override
        public void onEvent(AppVisibilityEvent event) {
            boolean currentValue = event.isInForeground();
            String msg = String.format("Current:%s Previous:%s", currentValue ? "foreground" : "background",
                    mIsInForeground ? "foreground" : "background");
            log.d(TAG, msg);

            // Repeated events with the same visibility are ignored; only a change is processed.
            if (mIsInForeground == currentValue) {
                return;
            } else {
                mIsInForeground = currentValue;

                if (mIsInForeground) {
                    long currentTime = SystemClock.elapsedRealtime();
                    long backgroundTime = mBackgroundTime;
                    mBackgroundTime = 0;

                    // Connectivity is tested only after at least 10 s in the background. For
                    // example, background at 100000 ms and foreground at 112000 ms gives 12000, so
                    // it tests; foreground at 105000 ms gives 5000, so it skips. The first
                    // foreground event compares against 0, so it tests once the device has been up
                    // 10 s.
                    if (currentTime - backgroundTime >= TEN_SECS) {
                        log.i(TAG, "timeout elapsed, will check for connectivity");
                        testConnectivity();
                    }

                } else {
                    mBackgroundTime = SystemClock.elapsedRealtime();
                }
            }
        }
    }

    private class LoginListener extends OMEventReceiver<OMLoginEvent> {
        @Override
        public void onEvent(OMLoginEvent event) {
            synchronized (this) {
                handleProceedLoginEvent(event);
            }
        }
    }

    private class ConnectivityChangeReceiver extends OMEventReceiver<OMConnectivityEvent> {
        @Override
        public void onEvent(OMConnectivityEvent event) {
            // Only OS-sourced changes are handled. A connected mobile network is reported as MDS
            // connected. Every other combination, including a Wi-Fi change, goes to
            // handleDisconnectedEvent.
            if (event != null && event.getSource() == OMConnectivityEvent.EventSource.OS) {
                log.i(TAG, "received OS connectivity change event");
                String networkType = event.getNetworkType();
                EnumConnectionState connState = event.getConnectionState();
                if (isConnected(connState) && NetworkUtil.isMobileType(networkType)) {
                    handleMDSConnectedEvent(networkType);
                } else {
                    handleDisconnectedEvent(networkType);
                }
            }
        }
    }
}
