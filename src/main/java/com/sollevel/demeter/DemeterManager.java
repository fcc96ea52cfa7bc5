/*
 * Turns connection, location, scan, speed-test, activity and provisioning events into encoded
 * Demeter records that DemeterRecorder writes to files. Bus receivers copy each event into a
 * private AbstractEvent and hand it to postEvent, and onEvent dispatches it by type; probe results
 * and activity updates are instead handled at once under the manager's lock. Shared state (cached
 * scan snapshots, the latest geo, mobile, device and activity records, and the current record
 * type) feeds three kinds of record: active records for each Wi-Fi connection attempt, inactive
 * records between connections, and session records while connected. initialize must run after
 * getInstance and before events are handled, because it creates the recorder, uploader and
 * builders that the handlers use. A 15-second usage event that reposts itself keeps the cell and
 * Wi-Fi counters and the stored session record current.
 */
package com.sollevel.demeter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.fendatro.smartconnect.connection.speedtest.SMCSpeedTestStats;
import com.sollevel.R;
import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.conn.BaseNetwork;
import com.sollevel.conn.util.NetworkUtil;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.conn.wlan.WifiUtil;
import com.sollevel.constants.EnumActivityType;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.constants.EnumOMNetworkType;
import com.sollevel.data.ApplicationPrefs;
import com.sollevel.data.Config;
import com.sollevel.demeter.record.ActiveRecord;
import com.sollevel.demeter.record.ActivityRecognitionRecord;
import com.sollevel.demeter.record.AssociationRecord;
import com.sollevel.demeter.record.CDMARecord;
import com.sollevel.demeter.record.CDMASignalRecord;
import com.sollevel.demeter.record.CdmaIdentityRecord;
import com.sollevel.demeter.record.CellRecord;
import com.sollevel.demeter.record.CellUsageRecord;
import com.sollevel.demeter.record.DeviceRecord;
import com.sollevel.demeter.record.GSMIdentityRecord;
import com.sollevel.demeter.record.GSMRecord;
import com.sollevel.demeter.record.GSMSignalRecord;
import com.sollevel.demeter.record.GeoRecord;
import com.sollevel.demeter.record.IPStackRecord;
import com.sollevel.demeter.record.InActiveRecord;
import com.sollevel.demeter.record.KronosResponseRecord;
import com.sollevel.demeter.record.LteIdentityRecord;
import com.sollevel.demeter.record.LteRecord;
import com.sollevel.demeter.record.LteSignalRecord;
import com.sollevel.demeter.record.MobileRecord;
import com.sollevel.demeter.record.MotionActivityRecord;
import com.sollevel.demeter.record.NetworkRecord;
import com.sollevel.demeter.record.RecordFactory;
import com.sollevel.demeter.record.RecordType;
import com.sollevel.demeter.record.ScanListRecord;
import com.sollevel.demeter.record.ScanRecord;
import com.sollevel.demeter.record.SessionRecord;
import com.sollevel.demeter.record.SpeedRecord;
import com.sollevel.demeter.record.WcdmaIdentityRecord;
import com.sollevel.demeter.record.WcdmaRecord;
import com.sollevel.demeter.record.WcdmaSignalRecord;
import com.sollevel.demeter.usage.DemeterUsageHelper;
import com.sollevel.demeter.usage.DemeterUsagePrefs;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.DeviceMovingEvent;
import com.sollevel.events.OMActivityUpdateEvent;
import com.sollevel.events.OMAvailableNetworksEvent;
import com.sollevel.events.OMConnectionProgressEvent;
import com.sollevel.events.OMDemeterAnalyticsEvent;
import com.sollevel.events.OMDemeterPerceptronEvent;
import com.sollevel.events.OMLocaleEvent;
import com.sollevel.events.OMLocationEvent;
import com.sollevel.events.OMLocationRequestEvent;
import com.sollevel.events.OMProvisionEvent;
import com.sollevel.events.OMSpeedTestCompleteEvent;
import com.sollevel.events.OMThemisProbeDoneEvent;
import com.sollevel.networksvc.NetworkService;
import com.sollevel.permissions.RuntimePermissionHelper;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.receiver.ProvisionReceiver;
import com.sollevel.themis.ThemisAPResponse;
import com.sollevel.update.ProvisionManager;
import com.sollevel.util.ActivityDetectionUtil;
import com.sollevel.util.DeviceInfo;
import com.sollevel.util.EncryptionUtil;
import com.sollevel.util.Log;
import com.sollevel.util.OMDetectedActivity;
import com.sollevel.util.StringUtil;
import com.sollevel.util.iPassHandlerThread;
import com.sollevel.util.iPassThread;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * This manager class handle the events for Demeter collection.
 *
 */
public class DemeterManager extends iPassHandlerThread
{
	private static final String TAG = "OM.DemeterManager";

    /**
     * Record kind names passed both to toEncoded and to DemeterRecorder.createRecordFile for
     * active, inactive and session files.
     */
    public static String RECORD_ACTIVE = "active";
    public static String RECORD_INACTIVE = "inactive";
    public static String RECORD_SESSION = "session";
    /**
     * Status codes, held as strings, that the CONNECTED branch compares with
     * RecordContextBuilder.getConnStatusCode to label the AmIOn record inherited or personal; any
     * other code leaves that branch without building an AmIOn record.
     */
    private static String INHERITED_CONNECTION_CODE = Integer.toString(14407);
    private static String PERSONAL_CONNNECTION_CODE = Integer.toString(23000);

    /**
     * Delay between UsageCounterIncrementEvent ticks; each tick reposts itself with this delay, so
     * the counters advance four times a minute while a connection lasts.
     */
    private static final long USAGE_COUNTER_INCREMENT_INTERVAL = 15 * 1000; //15 seconds
    /**
     * Minimum gap between non-forced usage dumps into inactive records, checked by
     * canDumpCellData: 4 × 60 × 60 × 1000 = 14,400,000 ms.
     */
    private static final long USAGE_DUMP_INTERVAL = 4 * 60 * 60 * 1000; //4 hours

	/**
	 * Builders are made once in initialize and reused for every record of their kind; they are
	 * null until initialize runs, so the handlers that use them depend on it.
	 */
	private DeviceRecord.Builder mDeviceRecordBuilder;
	private GSMIdentityRecord.Builder mGsmIdentityeRecordBuilder;
	private CdmaIdentityRecord.Builder mCdmaIdentityeRecordBuilder;
	private LteIdentityRecord.Builder mLteIdentityeRecordBuilder;
	private WcdmaIdentityRecord.Builder mWcdmaIdentityeRecordBuilder;
	private GSMSignalRecord.Builder mGSMSignalRecordBuilder;
	private CDMASignalRecord.Builder mCdmaSignalRecordBuilder;
	private LteSignalRecord.Builder mLteSignalRecordBuilder;
	private WcdmaSignalRecord.Builder mWcdmaSignalRecordBuilder;
	private GSMRecord.Builder mGSMRecordBuilder;
	private LteRecord.Builder mLteRecordBuilder;
	private CDMARecord.Builder mCdmaRecordBuilder;
	private WcdmaRecord.Builder mWcdmaRecordBuilder;
	private CellRecord.Builder mCellRecordBuilder;
	private MobileRecord.Builder mMobileRecordBuilder;
	private GeoRecord.Builder mGeoRecordBuilder;
	private SpeedRecord.Builder mSpeedRecordBuilder;
	private SessionRecord.Builder mSessionRecordBuilder;
	/**
	 * Latest snapshots shared by all record builders. The geo record is replaced on each location
	 * event, the device record on provisioning success or a locale change, and the mobile record
	 * whenever a scan snapshot or cellular speed test is built. getCellRecord resets the four
	 * per-technology records before each read.
	 */
	private GeoRecord mGeoRecord;
	private DeviceRecord mDeviceRecord;
	private MobileRecord mMobileRecord;
	private GSMRecord mGSMRecord;
	private CDMARecord mCDMARecord;
	private LteRecord mLteRecord;
	private WcdmaRecord mWcdmaRecord;
	private SessionRecord mSessionRecord;
	/**
	 * A new builder is made on every activity update, so the record holds only the latest set of
	 * probable activities; until the first update the field is null and scan snapshots receive
	 * null for it.
	 */
	private ActivityRecognitionRecord.Builder mActivityRecognitionRecordBuilder;
	private ActivityRecognitionRecord mActivityRecognitionRecord;

	/**
	 * Scan snapshots collected since the last inactive record. They are attached to active,
	 * inactive and session records, and emptied when an inactive or session record is written or when a MERGE
	 * brings new networks.
	 */
	private List<ScanRecord> mScanRecordList = new ArrayList<>();
	private List<KronosResponseRecord> mKronosRecordList = new ArrayList<>();
	/**
	 * Context for the Wi-Fi connection attempt in progress. LINK_CONNECTING replaces the outer
	 * context along with the start and association contexts, RECEIVED_IP replaces the auth
	 * context, and CHECKING_CONNECTVITY replaces the AmIOn context. Later statuses fill these in,
	 * so each status relies on the context an earlier one created.
	 */
	private RecordContextBuilder.ActiveRecordContext mActiveRecContext = new RecordContextBuilder.ActiveRecordContext();
	private RecordContextBuilder.ActiveRecordContext.StartContext mStartRecordContext = mActiveRecContext.new StartContext();
	private RecordContextBuilder.ActiveRecordContext.AssociateContext mAssocContext = mActiveRecContext.new AssociateContext();
	private RecordContextBuilder.ActiveRecordContext.AmIOnContext mAmIOnContext = mActiveRecContext.new AmIOnContext();
	private RecordContextBuilder.ActiveRecordContext.AuthContext mAuthContext = mActiveRecContext.new AuthContext();
	/**
	 * Wi-Fi networks reported by perceptron events. MERGE adds only networks not already present,
	 * the other event types replace the list, and RESTART empties it after its snapshot.
	 */
	private List<WiFiNetwork> mCachedWifiNetworks = new ArrayList<>();
	/**
	 * Holds RecordType.ACTIVE, INACTIVE or SESSION once the constructor runs. STOP and RESTART
	 * write inactive records only while it is INACTIVE.
	 */
	private int mCurrentRecordType = -1;
	private Context mContext;
	private DemeterRecorder mDemeterRecorder;
	/**
	 * Single instance made by getInstance; it keeps the context passed on the first call.
	 */
	private static DemeterManager mInstance;
	private DemeterUploader mUploader;
	private iPassThread mUploadThread;
	private DemeterPerceptronController mDemeterPerceptronController;
    /**
     * Set when a scan completes and cleared once collectScanList stores a snapshot, so a moving
     * device records at most one snapshot per completed scan.
     */
    private boolean mIsNewScanEvent = false;
    private ProvisionReceiver mProvisionReceiver;
    /**
     * Set when a connection reaches CONNECTED, CONNECTED_WALLED or AMION_FAILED, and cleared after
     * DISCONNECTED writes the session record; every session record step checks it.
     */
    private boolean mCreateSessionRecord = false;
    /**
     * Set on cellular CONNECTED and cleared on cellular DISCONNECTED; it selects the speed-test
     * media label and decides whether a mobile record is attached to the speed record.
     */
    private boolean mIsCellularConnected = false;
	/**
	 * Speed records gathered since the last session start or inactive record; the incremental and
	 * final session builds add them.
	 */
	private List<SpeedRecord> mSpeedRecords = new ArrayList<>();
	/**
	 * Time of the last usage dump in ms. A value of 0 means no dump yet, which lets the first
	 * non-forced dump happen at once.
	 */
	private long mLastUsageRecordDump = 0;
    /**
     * Last known position. It is created empty in initialize, updated on each location event, and
     * copied by setPromiscuousStartLocation.
     */
    private Location mLocation;
	/**
	 * State for the promiscuous mode: a flag set by setDemeterMode, a formatted start time and a
	 * start location, all managed by the public methods at the end of the class.
	 */
	private boolean mIsPromiscuous;
	private String mTimeStamp;
	private Location mPromiscuousLoc;
	/**
	 * Read once in the constructor from the package manager and copied into every device record;
	 * both stay null if the package lookup fails.
	 */
	private String mAppVersionName;
	private String mAppName;
	private String mPackageName;

	/**
	 * Create a singleton instance of DemeterManager
	 */
	public static DemeterManager getInstance(Context context)
	{
		// Builds the manager on the first call only; later calls return the same instance and
		// ignore their context argument.
		if (mInstance == null)
		{
			mInstance = new DemeterManager(context);
		}
		return mInstance;
	}

	private DemeterManager(Context context)
	{
		super("DemeterManager");
		mContext = context;
	    // Starting as ACTIVE while Wi-Fi is connected keeps STOP and RESTART from writing inactive
	    // records until a Wi-Fi DISCONNECTED event sets INACTIVE.
	    if (WifiUtil.getInstance(mContext).isConnected())
	    {
	    	mCurrentRecordType = RecordType.ACTIVE;
	    }
	    else
	    {
	    	mCurrentRecordType = RecordType.INACTIVE;
	    }
		// Version name and label are used for the device record; on NameNotFoundException both
		// stay null and only an error is logged.
		mPackageName = context.getPackageName();
		final PackageManager packageManager = context.getPackageManager();
		try
		{
			PackageInfo packageInfo = packageManager.getPackageInfo(mPackageName, 0);
			mAppVersionName = packageInfo.versionName;
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(mPackageName, 0);
			mAppName = (applicationInfo != null) ? (String) packageManager.getApplicationLabel(applicationInfo) : "unknown";
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.e(TAG, "NameNotFoundException", e.getMessage());
		}
		//start background thread
		super.start();

	}

	/**
	 * Initialize the DemeterManager
	 */
	public void initialize(boolean isTestMode)
	{
		// Must follow getInstance and precede event handling: the recorder, uploader, builders and
		// location objects that the handlers touch are created here. The test-mode flag only
		// reaches DemeterRecorder.
		this.mDemeterRecorder = new DemeterRecorder(isTestMode, mContext);
		mProvisionReceiver = new ProvisionReceiver();
		mUploader = new DemeterUploader(mContext);
		mDemeterPerceptronController = new DemeterPerceptronController(mContext);
		mLocation = new Location("");
		mPromiscuousLoc = new Location("");

		// Each builder comes from RecordFactory by its RecordType and is cast to the matching
		// class; a type that does not match its cast throws ClassCastException here.
		mDeviceRecordBuilder = (DeviceRecord.Builder) RecordFactory.createBuilder(RecordType.DEVICE);
		mGsmIdentityeRecordBuilder = (GSMIdentityRecord.Builder) RecordFactory.createBuilder(RecordType.GSMIDENTITY);
		mLteIdentityeRecordBuilder = (LteIdentityRecord.Builder) RecordFactory.createBuilder(RecordType.LTEIDENTITY);
		mWcdmaIdentityeRecordBuilder = (WcdmaIdentityRecord.Builder) RecordFactory.createBuilder(RecordType.WCDMAIDENTITY);
		mCdmaIdentityeRecordBuilder = (CdmaIdentityRecord.Builder) RecordFactory.createBuilder(RecordType.CDMAIDENTITY);
		mGSMSignalRecordBuilder = (GSMSignalRecord.Builder) RecordFactory.createBuilder(RecordType.GSMSIGNAL);
		mLteSignalRecordBuilder = (LteSignalRecord.Builder) RecordFactory.createBuilder(RecordType.LTESIGNAL);
		mWcdmaSignalRecordBuilder = (WcdmaSignalRecord.Builder) RecordFactory.createBuilder(RecordType.WCDMASIGNAL);
		mCdmaSignalRecordBuilder = (CDMASignalRecord.Builder) RecordFactory.createBuilder(RecordType.CDMASIGNAL);
		mGSMRecordBuilder = (GSMRecord.Builder) RecordFactory.createBuilder(RecordType.GSM);
		mLteRecordBuilder = (LteRecord.Builder) RecordFactory.createBuilder(RecordType.LTE);
		mWcdmaRecordBuilder = (WcdmaRecord.Builder) RecordFactory.createBuilder(RecordType.WCDMA);
		mCdmaRecordBuilder = (CDMARecord.Builder) RecordFactory.createBuilder(RecordType.CDMA);
		mCellRecordBuilder = (CellRecord.Builder) RecordFactory.createBuilder(RecordType.CELL);
		mMobileRecordBuilder = (MobileRecord.Builder) RecordFactory.createBuilder(RecordType.MOBILE);
		mGeoRecordBuilder = (GeoRecord.Builder) RecordFactory.createBuilder(RecordType.GEOPOINT);
		mSpeedRecordBuilder = (SpeedRecord.Builder) RecordFactory.createBuilder(RecordType.SPEED_TEST);
		mSessionRecordBuilder = (SessionRecord.Builder) RecordFactory.createBuilder(RecordType.SESSION);
		DemeterUsageHelper.initialize(mContext);
		registerEvents();
		// Seeds the device and mobile snapshots used by the first scan and start records; the
		// mobile record is null under the Wi-Fi-only preference or without a telephony service.
		mDeviceRecord = getDeviceRecord();
		mMobileRecord = getMobileRecord();
	}


	/**
	 * Hooks up every source this manager reads: provisioning through ProvisionReceiver, and the
	 * rest through EventCenter subscriptions. Most receivers copy their event into a private
	 * AbstractEvent and pass it to postEvent; the probe and activity receivers update state
	 * directly under the manager's lock.
	 */
	private void registerEvents()
	{
		// listen for the provision event
		mProvisionReceiver.register(new ProvisionEventReceiver());
		EventCenter ec = EventCenter.getInstance();
		// open receivers
		ec.subscribe(OMConnectionProgressEvent.class, new ConnectionProgressReceiver());
		ec.subscribe(OMLocaleEvent.class, new LocaleChangeReceiver());
		ec.subscribe(OMDemeterPerceptronEvent.class, new DemeterPerceptronEventReceiver());
		ec.subscribe(OMLocationEvent.class, new LocationEventReceiver());
		ec.subscribe(OMThemisProbeDoneEvent.class, new ThemisProbeDoneEventReceiver());
        ec.subscribe(OMSpeedTestCompleteEvent.class, new SpeedTestCompleteReceiver());
		ec.subscribe(OMActivityUpdateEvent.class, new ActivityReceiver());
		ec.subscribe(DeviceMovingEvent.class, new DeviceMovingEventReceiver());
		ec.subscribe(OMAvailableNetworksEvent.class, new AvailableNetworksEventReceiver());
	}


	/**
	 * Forwards the provisioning state and result. onProvisionEvent rebuilds the device record only
	 * for a completed, successful provision, so the profile id and version are read again from
	 * Config.
	 */
	private class ProvisionEventReceiver implements ProvisionReceiver.Callback
	{

		@Override
		public void onProvisionCallback(OMProvisionEvent event)
		{
			Log.i(TAG, "onProvisionCallback");
			if (event != null)
			{
				ProvisionManager.ProvisionOperationState provisionState = event.getOperationState();
				ProvisionManager.ProvisionResult result = event.getResult();
				postEvent(new ProvisionEvent(provisionState, result));
			}
		}
	}

	/**
	 * The locale is read from Locale.getDefault at receive time rather than taken from the event,
	 * so the posted value is the locale in force when the change is announced.
	 */
	private class LocaleChangeReceiver extends OMEventReceiver<OMLocaleEvent>
	{

		@Override
		public void onEvent(OMLocaleEvent event)
		{
			Log.i(TAG, "received locale change event");
			if (event != null)
			{
                String locale = Locale.getDefault().toString();
				postEvent(new LocaleEvent(locale));
			}
		}
	}

	/**
	 * Copies the perceptron event type, frequency, network list and session id into a
	 * PerceptronEvent; collectNetworks then acts on the type.
	 */
	private class DemeterPerceptronEventReceiver extends OMEventReceiver<OMDemeterPerceptronEvent>
	{

		@Override
		public void onEvent(OMDemeterPerceptronEvent event)
		{
            synchronized (DemeterManager.this)
            {
                Log.v(TAG, "received OMDemeterPerceptronEvent");
                if (event != null)
                {
                    DemeterPerceptronController.EnumDemeterEventType eventType = event.getEventType();
                    int frequency = event.getFrequency();
                    List<WiFiNetwork> wifiNetworkList = event.getWifiNetworkList();
                    String currentSessionId = event.getCurrentSessionId();
                    postEvent(new PerceptronEvent(eventType, frequency, wifiNetworkList, currentSessionId));
                }
            }
		}
	}

    /**
     * Handles a finished probe directly instead of posting it. On SUCCESSFUL completion it builds
     * a complete, separate active record context from the probe's accumulator and writes one
     * active record. Any other completion type is ignored.
     */
    private class ThemisProbeDoneEventReceiver extends OMEventReceiver<OMThemisProbeDoneEvent>
    {
        @Override
        public void onEvent(OMThemisProbeDoneEvent event)
        {
            synchronized (DemeterManager.this)
            {
                try
                {

                    if (event != null)
                    {
                        OMThemisProbeDoneEvent.ProbeCompletionType completionType = event.getCompletionType();
                        if (completionType == OMThemisProbeDoneEvent.ProbeCompletionType.SUCCESSFUL)
                        {
                            Log.d(TAG, "OMThemisProbeDoneEvent received ");
                            OMAccumulator accumulator = event.getAccumulator();
                            WiFiNetwork wifiNet = event.getProbingNetwork();
                            String sessionId = event.getSessionId();
                            // A successful probe counts as an active connection, which keeps STOP
                            // and RESTART from writing inactive records.
                            mCurrentRecordType = RecordType.ACTIVE;
                            String connectionSource = "probe";
                            String authMethod = NetworkUtil.getAccessProcedure(event.getAuthMethod());
                            // Fresh contexts are used here, so a probe finishing during a normal
                            // connection attempt leaves untouched the start, association, AmIOn
                            // and auth state that attempt is filling.
                            RecordContextBuilder.ActiveRecordContext probeActiveRecContext = new RecordContextBuilder.ActiveRecordContext();
                            RecordContextBuilder.ActiveRecordContext.StartContext probeStartRecordContext = probeActiveRecContext.new StartContext();
                            probeStartRecordContext.timeStamp = System.currentTimeMillis();
                            probeStartRecordContext.connectionSource = connectionSource;
                            probeStartRecordContext.baseSesionId = sessionId;
                            probeStartRecordContext.activeNetworkRecord = RecordContextBuilder.buildNetworkRecord(wifiNet, accumulator);
                            List<NetworkRecord> networkRecordList = RecordContextBuilder.getNetworkRecordList(mContext);
                            ScanListRecord scanListRecord = RecordContextBuilder.buildScanListRecord(networkRecordList);
                            probeStartRecordContext.scanRecord = RecordContextBuilder.buildScanRecord(scanListRecord,
                                    mGeoRecord, mMobileRecord, mActivityRecognitionRecord);
                            probeStartRecordContext.deviceRecord = mDeviceRecord;
                            probeStartRecordContext.authType = authMethod;
                            probeStartRecordContext.decisionSource = getDecisionSource(wifiNet);

                            RecordContextBuilder.ActiveRecordContext.AssociateContext probeAssocContext = probeActiveRecContext.new AssociateContext();
                            probeAssocContext.startTimeStamp = DemeterUtil.getConnectionStartTime(accumulator);
                            probeActiveRecContext.startRecord = RecordContextBuilder.buildActiveStartRecord(probeStartRecordContext);
                            // Every stage is recorded as passed: association as ValidIP, AmIOn as
                            // a captive portal with result 1, and login using the accumulator's
                            // login result.
                            probeAssocContext.result = "ValidIP";
                            IPStackRecord ipStackRecord = RecordContextBuilder.buildIPStackRecord(accumulator);
                            probeAssocContext.ipStackRecord = ipStackRecord;
                            probeAssocContext.endTimeStamp = DemeterUtil.getDhcpAcquiredTime(accumulator);
                            AssociationRecord assocRecord = RecordContextBuilder.buildAssociationRecord(probeAssocContext);
                            probeActiveRecContext.associationRecord = assocRecord;
                            probeActiveRecContext.networkRecord = RecordContextBuilder.buildNetworkRecord(wifiNet, accumulator);
                            RecordContextBuilder.ActiveRecordContext.AmIOnContext probeAmIOnContext = probeActiveRecContext.new AmIOnContext();
                            probeAmIOnContext.startTimeStamp = DemeterUtil.getAmIOnTime(accumulator, true);
                            probeAmIOnContext.type = "captiveportal";
                            probeAmIOnContext.result = 1;
                            probeAmIOnContext.endTimeStamp = DemeterUtil.getAmIOnTime(accumulator, false);
                            probeActiveRecContext.amionRecord = RecordContextBuilder.buildAmIOnRecord(probeAmIOnContext, true, accumulator);

                            RecordContextBuilder.ActiveRecordContext.AuthContext probeAuthContext = probeActiveRecContext.new AuthContext();
                            probeAuthContext.result = DemeterUtil.getLoginResult(accumulator);
                            probeActiveRecContext.authRecord = RecordContextBuilder.buildAuthRecord(probeAuthContext, accumulator);
                            probeActiveRecContext.endTimeStamp = DemeterUtil.getConnectionEndTime(accumulator);
                            // Uses the overload that takes a ready context, because the base
                            // session id, start record and end time are already set above from the
                            // probe event.
                            createActiveRecord(probeActiveRecContext, sessionId);
                        }
                    }
                }
                catch (Exception e)
                {
                    // Any failure while reading the accumulator or building the context is logged,
                    // and no probe record is written in that case.
                    Log.e(TAG, e);
                }
            }
        }
    }

    /**
     * Copies stats, test type, trigger flag, media type, end time and status code; the speed
     * record itself is built in onSpeedTestEvent.
     */
    private class SpeedTestCompleteReceiver extends OMEventReceiver<OMSpeedTestCompleteEvent>
    {
        @Override
        public void onEvent(OMSpeedTestCompleteEvent event)
        {
            if (event != null)
            {
                SpeedTestEvent speedTestEvent = new SpeedTestEvent(event.getSMCSpeedTestStats(),
                        event.getTestType(),
                        event.getIsUserTriggered(),
                        event.getMediaType(),
                        event.getEndTime(),
                        event.getStatusCode()
                );
                postEvent(speedTestEvent);
            }
        }

    }

    /**
     * Builds mActivityRecognitionRecord immediately under the manager's lock; the moving flag
     * comes from ActivityDetectionUtil rather than from the event.
     */
    private class ActivityReceiver extends OMEventReceiver<OMActivityUpdateEvent>
    {
        @Override
        public void onEvent(OMActivityUpdateEvent event)
        {
            synchronized (DemeterManager.this)
            {
                List<OMDetectedActivity> probableActivities = event.getProbableActivities();
                boolean isMoving = ActivityDetectionUtil.isMoving();
                mActivityRecognitionRecordBuilder = new ActivityRecognitionRecord.Builder();
                mActivityRecognitionRecordBuilder = mActivityRecognitionRecordBuilder.addMoving(isMoving);
                // Adds one MotionActivityRecord per probable activity, with type and confidence
                // converted by DemeterUtil. An empty list yields a record holding only the moving
                // flag and timestamps.
                for (int i = 0; i < probableActivities.size(); i++)
                {
                    OMDetectedActivity detectedActivity = probableActivities.get(i);
                    EnumActivityType enumActivityType = detectedActivity.getActivityType();
                    int nDetectedActivity = DemeterUtil.getDetectedActivity(enumActivityType);
                    int nConfidence = DemeterUtil.getActivityRank(detectedActivity.getConfidence());
                    MotionActivityRecord motionActivityRecord = new MotionActivityRecord.Builder()
                                                            .addConfidence(nConfidence).addDetectedActivity(nDetectedActivity)
                                                            .build();
                    mActivityRecognitionRecordBuilder.addRecord(motionActivityRecord);
                }

                // The detection time becomes the timestamp and the elapsed real time becomes the
                // end timestamp, exactly as the event supplies them.
                mActivityRecognitionRecordBuilder.addTimeStamp(event.getDetectionTime());
                mActivityRecognitionRecordBuilder.addEndTimeStamp(event.getElapsedRealTimeMillis());
                mActivityRecognitionRecord = mActivityRecognitionRecordBuilder.build();
            }
        }
    }

    /**
     * Forwards the moving flag; onMovingEvent stores a scan snapshot only when a new scan has
     * completed.
     */
    private class DeviceMovingEventReceiver extends OMEventReceiver<DeviceMovingEvent>
    {
        @Override
        public void onEvent(DeviceMovingEvent event)
        {
            synchronized (DemeterManager.this)
            {
                postEvent(new MovingEvent(event.isMoving()));
            }
        }
    }

    /**
     * Forwards the update type; only ScanCompleted changes state, by setting mIsNewScanEvent.
     */
    private class AvailableNetworksEventReceiver extends OMEventReceiver<OMAvailableNetworksEvent>
    {
        @Override
        public void onEvent(OMAvailableNetworksEvent event)
        {
            synchronized (DemeterManager.this)
            {
                OMAvailableNetworksEvent.EnumUpdateType updateType = event.getUpdateType();
                postEvent(new AvailableNetworksEvent(updateType));
            }
        }
    }

	/**
	 * Latitude and longitude arrive as strings and are parsed here. A value that does not parse
	 * throws NumberFormatException in this receiver before anything is posted.
	 */
	private class LocationEventReceiver extends OMEventReceiver<OMLocationEvent>
	{

		@Override
		public void onEvent(OMLocationEvent event)
		{
			if (event != null)
			{
				double latitude = Double.parseDouble(event.getLat());
				double longitude = Double.parseDouble(event.getLong());
				String source = event.getProvider();
				float accuracy = event.getAccuracy();
				long age = event.getAge();
                double altitude = event.getAltitude();
                float bearing = event.getBearing();
                float speed = event.getSpeed();
                postEvent(new LocationEvent(latitude, longitude, source, accuracy, age, altitude, bearing, speed));
			}
		}
	}

    /**
     * Wraps status, network, mode, network type, status code, accumulator, session id and extras
     * in a ConnectionEvent for onConnectionEvents.
     */
    private class ConnectionProgressReceiver extends OMEventReceiver<OMConnectionProgressEvent>
    {

        @Override
        public void onEvent(OMConnectionProgressEvent event)
        {
            if (event != null)
            {
                ConnectionEvent connEvent = new ConnectionEvent(event.getStatus(), event.getNetwork(),
                        event.getConnectionMode(), event.getNetworkType(), event.getStatusCode(),
                        event.getAccumulator(), event.getSessionId(), event.getExtras());
                postEvent(connEvent);
            }
        }
    }

	/**
	 * Listen to all vital events for the demeter collection
	 */
	@Override
	protected void onEvent(AbstractEvent evt)
	{
		// Dispatches each posted event to its handler by runtime type and ignores types not
		// listed. An exception from a handler is caught and logged, so later events are still
		// handled.
		if (evt != null)
		{
			try
			{
				Log.v(TAG, "onEvent:", evt.getName());
                if (evt instanceof ConnectionEvent)
                {
                    onConnectionEvents((ConnectionEvent) evt);
                }
                else if (evt instanceof LocationEvent)
                {
                    onLocationEvent((LocationEvent) evt);
                }
                else if (evt instanceof LocaleEvent)
                {
                    onLocaleEvent((LocaleEvent) evt);
                }
                else if (evt instanceof ProvisionEvent)
                {
                    onProvisionEvent((ProvisionEvent) evt);
                }
                else if (evt instanceof PerceptronEvent)
                {
                    onPerceptronEvent((PerceptronEvent) evt);
                }
                else if (evt instanceof SpeedTestEvent)
                {
                    onSpeedTestEvent((SpeedTestEvent)evt);
                }
                else if (evt instanceof MovingEvent)
                {
                    onMovingEvent((MovingEvent)evt);
                }
                else if (evt instanceof AvailableNetworksEvent)
                {
                    onAvailableNetworksEvent((AvailableNetworksEvent)evt);
                }
				else if (evt instanceof UsageCounterIncrementEvent)
				{
					onCounterIncrementEvent((UsageCounterIncrementEvent)evt);
				}
			}
			catch (Exception ex)
			{
				Log.e(TAG, "Exception:" , ex.getMessage());
			}
		}
	}

	/**
	 * Runs on each 15-second tick. For cellular (MDS) it updates the cell counter and stores the
	 * current cell usage record. For Wi-Fi it does the same, also updates the Wi-Fi counter and
	 * refreshes the stored session record.
	 */
	private void onCounterIncrementEvent(UsageCounterIncrementEvent evt)
	{
		if (evt.mEnumOMNetworkType == EnumOMNetworkType.MDS)
		{
			DemeterUsageHelper.updateCellTrafficCounter();
			DemeterUsagePrefs.addCurrentCellUsageRecord(mContext, RecordContextBuilder.buildCellUsageRecord(mContext));
		}
		else if (evt.mEnumOMNetworkType == EnumOMNetworkType.WIFI)
		{
			DemeterUsageHelper.updateCellTrafficCounter();
			DemeterUsagePrefs.addCurrentCellUsageRecord(mContext, RecordContextBuilder.buildCellUsageRecord(mContext));
			DemeterUsageHelper.updateWifiTrafficCounter();
			buildIncrementalSessionRecord();
		}

		// Reposts for the same network type, even a type neither branch handles, so ticks continue
		// until removeDelayedEvent cancels them; a tick handled at 15 s schedules one for 30 s,
		// and so on.
		postDelayedCounterIncrementEvent(evt.mEnumOMNetworkType);

	}

	private void onProvisionEvent(ProvisionEvent event)
	{
		// The device record is rebuilt only when provisioning completed with SUCCESS; every other
		// state or result keeps the current record.
		synchronized (this)
		{
			ProvisionManager.ProvisionOperationState provisionState = event.mProvisionState;
			ProvisionManager.ProvisionResult result = event.mResult;
			if (provisionState == ProvisionManager.ProvisionOperationState.PROVISION_COMPLETED
					&& result == ProvisionManager.ProvisionResult.SUCCESS)
			{
				mDeviceRecord = getDeviceRecord();
			}
		}
	}

	private void onPerceptronEvent(PerceptronEvent event)
	{
		synchronized (this)
		{
            if (event != null)
            {
                DemeterPerceptronController.EnumDemeterEventType currentEventType = event.mEventType;
                Log.v(TAG, "onPerceptronEvent:", currentEventType);
                List<WiFiNetwork> wifiNetworkList = event.mNetworkList;
                // The network list and session id pass straight through; collectNetworks copies
                // the list before removing anything.
                collectNetworks(currentEventType, wifiNetworkList, event.mCurrentSessionId);
            }
		}
	}

	private void onMovingEvent(MovingEvent event)
	{
        synchronized (this)
        {
            Log.d(TAG, "onMovingEvent");
            collectScanList(event.mIsMoving);
        }
	}

    private void onAvailableNetworksEvent(AvailableNetworksEvent event)
    {
        synchronized (this)
        {
            Log.v(TAG, "onAvailableNetworksEvent");
            OMAvailableNetworksEvent.EnumUpdateType updateType = event.mUpdateType;
            // Other update types leave the flag as it is.
            if (updateType == OMAvailableNetworksEvent.EnumUpdateType.ScanCompleted)
            {
                mIsNewScanEvent = true;
            }
        }
    }

	private void collectScanList(boolean isMoving)
	{
		// Stores a snapshot only when the device is moving and a scan has completed since the last
		// snapshot. The snapshot combines NetworkService's full Wi-Fi list, the latest geo and
		// activity records and a freshly read mobile record. If the network list is null or empty
		// the flag stays set, so the next moving event tries again.
		if (isMoving && mIsNewScanEvent)
		{
			List<WiFiNetwork> allWiFiNetworks = NetworkService.getInstance(mContext).getAllWiFiNetworks();
            if (allWiFiNetworks != null && allWiFiNetworks.size() != 0)
            {
                List<NetworkRecord> networkRecordList = RecordContextBuilder.buildNetworkRecordList(allWiFiNetworks);
                ScanListRecord scanListRecord = RecordContextBuilder.buildScanListRecord(networkRecordList);
				mMobileRecord = getMobileRecord();
                ScanRecord scanRecord = RecordContextBuilder.buildScanRecord(scanListRecord,
                        mGeoRecord, mMobileRecord, mActivityRecognitionRecord);
                if (mScanRecordList != null)
                {
                    mScanRecordList.add(scanRecord);
                }
                mIsNewScanEvent = false;
            }
			else
            {
                Log.d(TAG, "no networks available");
            }
		}
	}

    private void collectNetworks(DemeterPerceptronController.EnumDemeterEventType eventType, List<WiFiNetwork> wifiNetworkList, String sessionId)
    {
        synchronized (this)
        {
            // A null event type is only logged, and nothing changes.
            if (eventType == null)
            {
                Log.e(TAG, "event type cannot be null");
            }
            else
            {
                // Works on a copy, so removing cached networks for MERGE leaves the caller's list
                // intact.
                List<WiFiNetwork> tempWifiNetworkList = new ArrayList<>(wifiNetworkList);
                Log.v(TAG, "collectNetworks");
                boolean bShouldMerge = false;
                // MERGE keeps only networks not yet cached. Example: cache {A, B} and event {B,
                // C}: the copy becomes {C}, the cache grows to {A, B, C}, the scan list is cleared
                // and one snapshot of A, B and C is stored. If every network was already cached,
                // nothing is stored.
                if (DemeterPerceptronController.EnumDemeterEventType.MERGE == eventType)
                {
                    tempWifiNetworkList.removeAll(mCachedWifiNetworks);
                    for (WiFiNetwork wifiNet : tempWifiNetworkList)
                    {
                        if (!mCachedWifiNetworks.contains(wifiNet))
                        {
                            mCachedWifiNetworks.add(wifiNet);
                        }
                    }
                    if (tempWifiNetworkList.size() > 0)
                    {
                        Log.i(TAG, "[Merging]:", tempWifiNetworkList.toString());
                        clearScanRecordList();
                        bShouldMerge = true;
                    }
                }
                else
                {
                    // START, RESTART and STOP replace the cache with the event's list. STOP also
                    // closes the idle period with an inactive record, but only while no connection
                    // or session is recorded.
                    mCachedWifiNetworks = wifiNetworkList;
					if (DemeterPerceptronController.EnumDemeterEventType.STOP == eventType && mCurrentRecordType == RecordType.INACTIVE)
					{
						createInActiveRecord(sessionId, false);
					}
                }
                // START and RESTART always store a snapshot of the cache; MERGE stores one only
                // when it found new networks.
                if (DemeterPerceptronController.EnumDemeterEventType.RESTART == eventType
                        || DemeterPerceptronController.EnumDemeterEventType.START == eventType
                        || bShouldMerge)
                {
					List<NetworkRecord> networkRecordList = RecordContextBuilder.buildNetworkRecordList(mCachedWifiNetworks);
                    ScanListRecord scanListRecord = RecordContextBuilder.buildScanListRecord(networkRecordList);
					mMobileRecord = getMobileRecord();
                    ScanRecord scanRecord = RecordContextBuilder.buildScanRecord(scanListRecord,
                            mGeoRecord, mMobileRecord, mActivityRecognitionRecord);
                    if (mScanRecordList != null)
                    {
                        mScanRecordList.add(scanRecord);
                    }
                    //if event is RESTART, create an In-active Record and reset the cached networks
                    if (DemeterPerceptronController.EnumDemeterEventType.RESTART == eventType)
                    {
						// The RESTART snapshot was added just above, so it becomes the last scan
						// in the inactive record. createInActiveRecord then clears the scan list,
						// and the cache is emptied afterwards.
						if (mCurrentRecordType == RecordType.INACTIVE)
						{
							createInActiveRecord(sessionId, false);
						}
                        mCachedWifiNetworks.clear();
                    }
                }
            }
        }
    }

	/**
	 * The list is cleared in place. An active record context that createActiveRecord gave
	 * mScanRecordList holds this same list object.
	 */
	private void clearScanRecordList()
	{
		if (mScanRecordList != null && mScanRecordList.size() > 0)
		{
			mScanRecordList.clear();
		}
	}

	/**
	 * Returns the live list rather than a copy, so callers see later additions and clears.
	 */
	public List<ScanRecord> getScanRecordList()
	{
		return mScanRecordList;
	}

	private void onLocationEvent(LocationEvent event)
	{
		synchronized (this)
		{
			// The geo timestamp is the handling time, not the fix time; the fix's age is stored
			// separately. The builder is reused, so each field set here replaces the previous
			// location's value.
			mGeoRecordBuilder.addTimeStamp(System.currentTimeMillis());
			mGeoRecordBuilder.addLatitude(event.mLatitude);
			mGeoRecordBuilder.addLongitude(event.mLongitude);
            mGeoRecordBuilder.addSource(event.mSource);
			mGeoRecordBuilder.addAccuracy(event.mAccuracy);
			mGeoRecordBuilder.addAge(event.mAge);
            mGeoRecordBuilder.addAltitude(event.mAltitude);
            mGeoRecordBuilder.addBearing(event.mBearing);
            mGeoRecordBuilder.addSpeed(event.mSpeed);
            Log.i(TAG, "Location :  ", " Age = ", event.mAge, ", Altitude = ", event.mAltitude,  ", Bearing = ", event.mBearing, ", Speed = ", event.mSpeed);
			mGeoRecord = mGeoRecordBuilder.build();
            // Also updates mLocation, which getLastKnownLocation returns and
            // setPromiscuousStartLocation copies.
            setLastKnownLocation(event.mLatitude, event.mLongitude);
		}
	}

	private void onSpeedTestEvent(SpeedTestEvent event)
	{
		synchronized (this)
		{
			mSpeedRecordBuilder.addTimeStamp(System.currentTimeMillis());
			// The media label follows mIsCellularConnected. Cellular CONNECTED sets it, and cellular
			// DISCONNECTED clears it.
			String media = mIsCellularConnected ? "Cellular" : "Wi-Fi";
			mSpeedRecordBuilder.addStartTimeStamp(event.mSMCSpeedTestStats.getStartTime());
			mSpeedRecordBuilder.addMedia(media);
			// A fresh mobile record is read only for cellular tests, capturing the cell state at
			// the time of the test.
			if (mIsCellularConnected)
			{
				mMobileRecord = getMobileRecord();
				mSpeedRecordBuilder.addMobileRecord(mMobileRecord);
			}

			// Mode is 1 for a user-triggered test and 0 for any other.
			mSpeedRecordBuilder.addMode(event.mIsUserTriggered ? 1 : 0);
			mSpeedRecordBuilder.addServerURL(event.mSMCSpeedTestStats.getLatencyServer().toString());
			mSpeedRecordBuilder.addLatency(event.mSMCSpeedTestStats.getLatency());
			mSpeedRecordBuilder.addPacketLoss(event.mSMCSpeedTestStats.getPacketLossPercentage());
			mSpeedRecordBuilder.addTestType(event.mTestType);
			mSpeedRecordBuilder.addStatusCode(event.mStatusCode);
			// Throughput, byte counts and transfer times are added only for a positive test type;
			// type 0 or below adds only latency, packet loss and status code here.
			if (event.mTestType > 0)
			{
				mSpeedRecordBuilder.addDownloadSpeed(event.mSMCSpeedTestStats.getAverageDownloadRate());
				mSpeedRecordBuilder.addUploadSpeed(event.mSMCSpeedTestStats.getAverageUploadRate());
				mSpeedRecordBuilder.addUploadDataBytes(event.mSMCSpeedTestStats.getUploadDataBytes());
				mSpeedRecordBuilder.addUploadTimeTaken(event.mSMCSpeedTestStats.getUploadTimeTaken());
				mSpeedRecordBuilder.addDownloadDataBytes(event.mSMCSpeedTestStats.getDownloadDataBytes());
				mSpeedRecordBuilder.addDownloadTimeTaken(event.mSMCSpeedTestStats.getDownloadTimeTaken());

			}
            mSpeedRecordBuilder.addEndTimeStamp(event.mEndTime);
            Log.i(TAG, "SpeedTest :  ", " Stats = ", event.mSMCSpeedTestStats.toString(), ", Mode = ", event.mIsUserTriggered, ", TestType = ", event.mTestType);
			// The result goes two ways: into the current active context, where it travels with the
			// next active record, and into mSpeedRecords for the session record.
			mActiveRecContext.speedRecord = mSpeedRecordBuilder.build();
			mSpeedRecords.add(mSpeedRecordBuilder.build());
		}
	}

	private void onLocaleEvent(LocaleEvent event)
	{
		synchronized (this)
		{
			// Sets only the language on the shared device builder, which getDeviceRecord also
			// passes to buildDeviceRecord, then rebuilds the device record from it.
			mDeviceRecordBuilder.addLanguage(event.mLocale);
			mDeviceRecord = mDeviceRecordBuilder.build();
		}
	}

	private void onConnectionEvents(ConnectionEvent event)
	{
		synchronized (this)
		{
			EnumConnectionStatus connectionStatus = event.mConnectionStatus;
			EnumOMNetworkType netType = event.mNetworkType;
            EnumConnectionMode connMode = event.mConnectionMode;
			OMAccumulator accumulator = event.mAccumulator;
			// Wi-Fi statuses drive the active and session record flow, while cellular (MDS)
			// statuses drive only usage bookkeeping; other network types are ignored.
			if (netType == EnumOMNetworkType.WIFI)
			{
				WiFiNetwork wifiNet = (WiFiNetwork) event.mNetwork;
				switch (connectionStatus)
				{
                    // Start of a new attempt. It first flushes any session record still stored
                    // from a previous connection, then writes an inactive record forced to include
                    // stored cell usage. This closes the idle period before the new attempt's
                    // state begins.
                    case LINK_CONNECTING:
                        mCurrentRecordType = RecordType.ACTIVE;
                        createPendingSessionRecord();
						createInActiveRecord(event.mCurrentSessionId, true);
                        // Counter start points are reset for this attempt; the 15-second tick is
                        // cancelled below and restarts only when the connection completes.
                        DemeterUsageHelper.setCellCounterStart();
                        DemeterUsageHelper.setWifiCounterStart();
                        // The auth type stays empty when the network has no record to read it
                        // from.
                        String authMethod = "";
                        String connectionSource = DemeterUtil.getConnectionSource(connMode, wifiNet.isUserProbeEnabled());
                        if (wifiNet.mNwRec != null)
                        {
                            authMethod = DemeterUtil.getAuthType(wifiNet.mNwRec.getAuthMethod());
                        }
                        // The start and association timestamps share the accumulator's connection
                        // start time. The start scan is built from
                        // RecordContextBuilder.getNetworkRecordList rather than from the cached
                        // snapshots.
                        long connectionStartTime = DemeterUtil.getConnectionStartTime(accumulator);
                        mActiveRecContext = new RecordContextBuilder.ActiveRecordContext();
                        mStartRecordContext = mActiveRecContext.new StartContext();
                        mStartRecordContext.timeStamp = connectionStartTime;
                        mStartRecordContext.connectionSource = connectionSource;
                        mStartRecordContext.activeNetworkRecord = RecordContextBuilder.buildNetworkRecord(wifiNet, accumulator);
                        List<NetworkRecord> networkRecordList = RecordContextBuilder.getNetworkRecordList(mContext);
                        ScanListRecord scanListRecord = RecordContextBuilder.buildScanListRecord(networkRecordList);
                        mStartRecordContext.scanRecord = RecordContextBuilder.buildScanRecord(scanListRecord,
                                mGeoRecord, mMobileRecord, mActivityRecognitionRecord);
                        mStartRecordContext.deviceRecord = mDeviceRecord;
                        mStartRecordContext.authType = authMethod;
                        mStartRecordContext.decisionSource = getDecisionSource(wifiNet);

                        mAssocContext = mActiveRecContext.new AssociateContext();
                        mAssocContext.startTimeStamp = connectionStartTime;
                        removeDelayedCounterIncrement();
						break;

					case RECEIVED_IP:
						// Requests a forced location update, marks the association as ValidIP with
						// the DHCP time as its end, and opens the auth context for any later
						// login.
						requestLocationUpdate();
						mAssocContext.result = "ValidIP";
						IPStackRecord ipStackRecord = RecordContextBuilder.buildIPStackRecord(accumulator);
						mAssocContext.ipStackRecord = ipStackRecord;
						mAssocContext.endTimeStamp = DemeterUtil.getDhcpAcquiredTime(accumulator);
						AssociationRecord assocRecord = RecordContextBuilder.buildAssociationRecord(mAssocContext);
						mActiveRecContext.associationRecord = assocRecord;
						mActiveRecContext.networkRecord = RecordContextBuilder.buildNetworkRecord(wifiNet, accumulator);
						mAuthContext = mActiveRecContext.new AuthContext();
						break;

					case CHECKING_CONNECTVITY:
						// Opens the AmIOn context at the connectivity check's start time; the
						// walled, connected, logging-in and AmIOn-failed statuses complete it.
						mAmIOnContext = mActiveRecContext.new AmIOnContext();
						mAmIOnContext.startTimeStamp = DemeterUtil.getAmIOnTime(accumulator, true);
						break;

					case CONNECTED_WALLED:
						// With extras, only a lost-connectivity flag is read (the extras must then
						// be a Boolean) and nothing is recorded. Without extras, the portal check
						// counts as passed: the AmIOn record is closed, an active record is
						// written and the session begins.
						Log.i(TAG, "connection walled");
						if (event.mExtras != null)
						{
							// The extras tell whether internet connectivity was lost; no record is created here
							Boolean lostInternetConnectivity = (Boolean) event.mExtras;
							if (lostInternetConnectivity)
							{
							}
						}
						else
						{
							mAmIOnContext.type = "captiveportal";
							mAmIOnContext.result = 1;
							mAmIOnContext.endTimeStamp = DemeterUtil.getAmIOnTime(accumulator, false);
							mActiveRecContext.amionRecord = RecordContextBuilder.buildAmIOnRecord(mAmIOnContext,
									false, accumulator);
							createActiveRecord(accumulator, event.mCurrentSessionId);
							mCreateSessionRecord = true;
							buildInitialSessionRecord(wifiNet, accumulator);
						}
						break;

					case CONNECTED:
						// The connection source is recomputed from this event's mode and the
						// network's probe flag before the active record is written.
						mStartRecordContext.connectionSource = DemeterUtil.getConnectionSource(connMode, wifiNet.isUserProbeEnabled());
						String status = RecordContextBuilder.getConnStatusCode(accumulator);
						// An AmIOn record is built here only when the status code matches one of
						// the two codes. Otherwise any AmIOn record set by an earlier status, such
						// as LOGGING_IN, stays in the context.
						if (status != null)
						{
							boolean isInheritedOrPersonal = false;
							if (status.equals(INHERITED_CONNECTION_CODE))
							{
								mAmIOnContext.type = "inherited";
								isInheritedOrPersonal = true;
							}
							else if (status.equals(PERSONAL_CONNNECTION_CODE))
							{
								mAmIOnContext.type = "personal";
								isInheritedOrPersonal = true;
							}

							mAmIOnContext.result = 1;
							mAmIOnContext.endTimeStamp = DemeterUtil.getAmIOnTime(accumulator, false);
							if (isInheritedOrPersonal)
							{
								mActiveRecContext.amionRecord = RecordContextBuilder.buildAmIOnRecord(
										mAmIOnContext, false, accumulator);
							}
						}
						// After the active record comes this sequence: upload if one is due, store
						// cell usage so far, restart the cell counter, open the session, then
						// start the 15-second Wi-Fi tick.
						createActiveRecord(accumulator, event.mCurrentSessionId);
						mCreateSessionRecord = true;
						// We have successfully connected to wifi. Upload the collected demeter records
						uploadRecords();
                        updateCellUsageData();
						DemeterUsageHelper.setCellCounterStart();
                        buildInitialSessionRecord(wifiNet, accumulator);
						postDelayedCounterIncrementEvent(netType);
						break;

                    case LOGGING_IN:
                        // The AmIOn context is closed as captiveportal with result 1; the auth
                        // outcome follows with LOGIN_SUCCESS or LOGIN_FAILED.
                        mAmIOnContext.type = "captiveportal";
                        mAmIOnContext.result = 1;
                        mAmIOnContext.endTimeStamp = DemeterUtil.getAmIOnTime(accumulator, false);
                        mActiveRecContext.amionRecord = RecordContextBuilder.buildAmIOnRecord(mAmIOnContext,
                                true, accumulator);
                        break;

					case LOGIN_SUCCESS:
						// Success only records auth, and the active record waits for CONNECTED.
						// Failure records auth and writes the active record at once, without
						// opening a session.
						mAuthContext.result = 1;
						mActiveRecContext.authRecord = RecordContextBuilder.buildAuthRecord(mAuthContext, accumulator);
						break;

					case LOGIN_FAILED:
						mAuthContext.result = 0;
						mActiveRecContext.authRecord = RecordContextBuilder.buildAuthRecord(mAuthContext, accumulator);
						createActiveRecord(accumulator, event.mCurrentSessionId);
						break;

					case DISCONNECTED:
						// The inactive record type re-enables inactive records on STOP and RESTART.
						mCurrentRecordType = RecordType.INACTIVE;
                        //Wifi disconnected. Update the cell usage data
                        updateCellUsageData();
						DemeterUsageHelper.updateWifiTrafficCounter();
                        // A session record is written only if this connection opened one; its
                        // scans are then cleared so the next inactive record starts empty.
                        if (mCreateSessionRecord)
                        {
                            createSessionRecord(accumulator, event.mCurrentSessionId);
                            clearScanRecordList();
                            mCreateSessionRecord = false;
                        }
                        // Cancels the pending usage tick.
                        removeDelayedEvent();
						break;

					case AMION_FAILED:
						// A failed connectivity check still completes the attempt: AmIOn gets
						// result 0, the active record is written and a session is opened.
						mAmIOnContext.result = 0;
						mAmIOnContext.endTimeStamp = DemeterUtil.getAmIOnTime(accumulator, false);
						mActiveRecContext.amionRecord = RecordContextBuilder.buildAmIOnRecord(mAmIOnContext,
								false, accumulator);
						createActiveRecord(accumulator, event.mCurrentSessionId);
						mCreateSessionRecord = true;
						buildInitialSessionRecord(wifiNet, accumulator);
						break;

					case ASSOCIATION_FAILED:
					case IP_CONFIG_FAILED:
						// Association and IP configuration failures end the attempt: the
						// association gets FailedIP with the connection end time, and the active
						// record is written without a session.
						mAssocContext.result = "FailedIP";
						mAssocContext.endTimeStamp = DemeterUtil.getConnectionEndTime(accumulator);
						ipStackRecord = RecordContextBuilder.buildIPStackRecord(accumulator);
						mAssocContext.ipStackRecord = ipStackRecord;
						assocRecord = RecordContextBuilder.buildAssociationRecord(mAssocContext);
						mActiveRecContext.associationRecord = assocRecord;
						mActiveRecContext.networkRecord = RecordContextBuilder.buildNetworkRecord(wifiNet, accumulator);
						createActiveRecord(accumulator, event.mCurrentSessionId);
						break;

                    default:
                        break;
				}
			}
			else if (netType == EnumOMNetworkType.MDS)
			{
				switch (connectionStatus)
				{
					// Cellular connect sets the flag, resets the counter start and moves any
					// leftover current cell record into the stored usage list before ticks begin.
					case CONNECTED:
						mIsCellularConnected = true;
						DemeterUsageHelper.setCellCounterStart();
						performInitialCellRecordActions();
						postDelayedCounterIncrementEvent(netType);
						break;

					case DISCONNECTED:
						// Cellular disconnect cancels ticks before the final record, so no tick
						// runs after it; it then stores the last usage and clears the flag.
						removeDelayedCounterIncrement();
						performFinalCellRecordActions();
						mIsCellularConnected = false;
						break;

                    default:
                        break;
				}
			}
		}
	}

	private void performInitialCellRecordActions()
	{
		// Moves a leftover current cell record, if any, into the stored list and clears it, so the
		// new connection starts with no current record.
		CellUsageRecord cellUsageRecord = DemeterUsagePrefs.getCurrentCellRecord(mContext);
		if (cellUsageRecord != null)
		{
			DemeterUsagePrefs.addCellUsageRecord(mContext, cellUsageRecord);
			DemeterUsagePrefs.clearCurrentCellRecord(mContext);
		}
	}

	private void performFinalCellRecordActions()
	{
		// Brings the counter up to date, drops the in-progress current record and appends a
		// completed usage record built from the counter.
		DemeterUsageHelper.updateCellTrafficCounter();
		DemeterUsagePrefs.clearCurrentCellRecord(mContext);
		CellUsageRecord cellUsageRecord = RecordContextBuilder.buildCellUsageRecord(mContext);
		DemeterUsagePrefs.addCellUsageRecord(mContext, cellUsageRecord);
	}

	private void removeDelayedCounterIncrement()
	{
        removeDelayedEvent();
	}

	private void postDelayedCounterIncrementEvent(EnumOMNetworkType networkType)
	{
		postDelayedEvent(new UsageCounterIncrementEvent(networkType), USAGE_COUNTER_INCREMENT_INTERVAL);
	}

	private void updateCellUsageData()
	{
		// Used on Wi-Fi connect and disconnect: updates the cell counter and appends a usage
		// record to the stored list.
		DemeterUsageHelper.updateCellTrafficCounter();
		DemeterUsagePrefs.addCellUsageRecord(mContext, RecordContextBuilder.buildCellUsageRecord(mContext));
	}

    private int getDecisionSource(WiFiNetwork wifiNet)
    {
        // Encodes where the network's entry came from: 0 for a ThemisAPResponse source of DNS or
        // REST, 1 for CACHE, 2 for a network recognized by the second identification check, and -1
        // otherwise, including a Themis-defined network with another source.
        int ret = -1;
        if (wifiNet.isThemisDefinedNetwork())
        {
            ThemisAPResponse.Source themisSource = wifiNet.getThemisDataSource();
            if (themisSource == ThemisAPResponse.Source.DNS
                    || themisSource == ThemisAPResponse.Source.REST)
            {
                ret = 0;
            }
            else if (themisSource == ThemisAPResponse.Source.CACHE)
            {
                ret = 1;
            }
        }
        else if (wifiNet.isIpassIdentifiedNetwork())
        {
            //Source: Directory
            ret = 2;
        }
        return ret;
    }

    private void requestLocationUpdate()
	{
		// Only broadcasts the request; the fix arrives later through LocationEventReceiver, so any
		// record written before then carries the previous geo record.
		OMLocationRequestEvent locationRequestEvent = new OMLocationRequestEvent(0, 0, true);
        locationRequestEvent.setForceUpdate(true);
		EventCenter.getInstance().broadcast(locationRequestEvent);
	}

    private void createActiveRecord(OMAccumulator accumulator, String sessionId)
    {
        // Completes the shared context with the base session id from the accumulator, a start
        // record built now from mStartRecordContext, the current scan list and geo record, and the
        // connection end time. The scan list is attached by reference and not cleared here. A null
        // result writes nothing; otherwise the file is created and an analytics event with true is
        // broadcast.
        Log.v(TAG, "createActiveRecord");
        mStartRecordContext.baseSesionId = DemeterUtil.getBaseSessionId(accumulator);
        mActiveRecContext.startRecord = RecordContextBuilder.buildActiveStartRecord(mStartRecordContext);
        mActiveRecContext.scanRecordList = mScanRecordList;
        mActiveRecContext.geoRecord = mGeoRecord;
        mActiveRecContext.endTimeStamp = DemeterUtil.getConnectionEndTime(accumulator);
        ActiveRecord activeRecord = RecordContextBuilder.buildActiveRecord(mActiveRecContext);
        if (activeRecord != null)
        {
            String payload = activeRecord.toEncoded(RECORD_ACTIVE);
            mDemeterRecorder.createRecordFile(mContext, RECORD_ACTIVE, payload, sessionId);
            EventCenter.getInstance().broadcast(new OMDemeterAnalyticsEvent(true));
        }
    }

    private void createActiveRecord(RecordContextBuilder.ActiveRecordContext activeRecordContext, String sessionId)
    {
        // This overload receives a context that already holds its start record and end time, so
        // only the scan list and geo record are added.
        Log.v(TAG, "createActiveRecord for Probe");
        activeRecordContext.scanRecordList = mScanRecordList;
        activeRecordContext.geoRecord = mGeoRecord;
        ActiveRecord activeRecord = RecordContextBuilder.buildActiveRecord(activeRecordContext);
        if (activeRecord != null)
        {
            String payload = activeRecord.toEncoded(RECORD_ACTIVE);
            mDemeterRecorder.createRecordFile(mContext, RECORD_ACTIVE, payload, sessionId);
            EventCenter.getInstance().broadcast(new OMDemeterAnalyticsEvent(true));
        }
    }

	private boolean isDebugBuild()
	{
		// True when the production_build resource is false.
		return mContext.getResources().getBoolean(R.bool.production_build) ? false : true;
	}

	private void createInActiveRecord(String sessionId, boolean forceDumpCellData)
	{
		//Get the usage record
		List<CellUsageRecord> cellUsageRecordList = DemeterUsagePrefs.getCellUsageRecords(mContext);

		//If there is no scan record and no cell usage data to force-dump, bail out
		if (mScanRecordList.isEmpty() && !(forceDumpCellData && cellUsageRecordList != null &&cellUsageRecordList.size() > 0))
		{
			return;
		}

		// Examples: with two scans and force false, the record holds the scans, the device record,
		// and usage only if canDumpCellData allows it. With no scans, force true and three stored
		// usage records, it holds only the device and usage records. The scans are copied before
		// the scan list and speed records are cleared.
		InActiveRecord.Builder builder = (InActiveRecord.Builder) RecordFactory.createBuilder(RecordType.INACTIVE);
		if (!mScanRecordList.isEmpty())
		{
			builder.addScanRecords(new ArrayList<>(mScanRecordList));
		}
		builder.addDeviceRecord(mDeviceRecord);
		clearScanRecordList();
		mSpeedRecords.clear();

		// Stored usage is attached only when forced or when four hours have passed; otherwise it
		// stays in prefs for a later record.
		updateCellUsageData(builder, forceDumpCellData, cellUsageRecordList);
		InActiveRecord inActiveRecord = builder.build();
		String payload = inActiveRecord.toEncoded(RECORD_INACTIVE);
		mDemeterRecorder.createRecordFile(mContext, RECORD_INACTIVE, payload, sessionId);
		// false marks an inactive record on the analytics event, whereas active and session
		// records broadcast true.
		EventCenter.getInstance().broadcast(new OMDemeterAnalyticsEvent(false));
	}

	/**
	 * Dump the usage data only if four hours have passed since last dump
	 */
	private void updateCellUsageData(InActiveRecord.Builder builder, boolean forceDump, List<CellUsageRecord> cellUsageRecords)
	{
		// A dump appends the current cell record to the fetched list, attaches the list, clears
		// both stores and stamps the dump time. Example: with the last dump at 1,000,000 ms and no
		// force, a call at 11,800,000 ms (3 h later) attaches nothing, while one after 15,400,000
		// ms dumps. A null list never dumps.
		if ((forceDump || canDumpCellData()) && cellUsageRecords != null)
		{
			CellUsageRecord lastCellRecord = DemeterUsagePrefs.getCurrentCellRecord(mContext);
			if (lastCellRecord != null)
			{
				cellUsageRecords.add(lastCellRecord);
				DemeterUsagePrefs.clearCurrentCellRecord(mContext);
			}
			builder.addUsageRecords(cellUsageRecords);
			DemeterUsagePrefs.clearCellUsageRecords(mContext);
			mLastUsageRecordDump = System.currentTimeMillis();
		}
	}

	private boolean canDumpCellData()
	{
		// The comparison is strictly greater, so exactly 14,400,000 ms after the last dump is not
		// yet enough.
		return (mLastUsageRecordDump == 0 ||
				(System.currentTimeMillis() - mLastUsageRecordDump) > USAGE_DUMP_INTERVAL);
	}

	private void buildInitialSessionRecord(WiFiNetwork wifiNet, OMAccumulator accumulator)
	{
        // Starts the session builder once the session flag is set. The start time is the
        // accumulator's connection end time, plus the network record and base session id. The end
        // time is set to now so the copy saved to prefs, not to a file, already has one.
        if (mCreateSessionRecord)
        {
            DemeterUsageHelper.updateWifiTrafficCounter();
            // The session record type keeps STOP and RESTART from
            // writing inactive records during the session.
            mCurrentRecordType = RecordType.SESSION;
            String baseSessionId = DemeterUtil.getBaseSessionId(accumulator);
            long startSessionTime = DemeterUtil.getConnectionEndTime(accumulator);
            NetworkRecord networkRecord = RecordContextBuilder.buildNetworkRecord(wifiNet, accumulator);
            mSessionRecordBuilder.addStartTimeStamp(startSessionTime);
            mSessionRecordBuilder.addNetworkRecord(networkRecord);
            mSessionRecordBuilder.addBaseSessionId(baseSessionId);
			//Reset cached speed records
			mSpeedRecords.clear();

			long disconnectTime = System.currentTimeMillis();
			mSessionRecordBuilder.addEndTimeStamp(disconnectTime);
			mSessionRecordBuilder.addScanRecords(mScanRecordList);
			mSessionRecordBuilder.addScanRecords(mScanRecordList).addWiFiUsageRecord(RecordContextBuilder.buildWifiUsageRecord()).addEndTimeStamp(disconnectTime);
			SessionRecord sessionRecord = mSessionRecordBuilder.build();
			if (sessionRecord != null)
			{
				DemeterUsagePrefs.updateSessionRecord(mContext, sessionRecord);
			}
        }
	}

	private void buildIncrementalSessionRecord()
	{
        // Called on each Wi-Fi tick. It moves the end time to now, refreshes scans, speed records
        // and Wi-Fi usage, and overwrites the copy in prefs. It does nothing before the session
        // opens or after DISCONNECTED clears the flag.
        if (mCreateSessionRecord)
        {
            //Add endTimeStamp
			long disconnectTime = System.currentTimeMillis();
			mSessionRecordBuilder.addEndTimeStamp(disconnectTime);
			mSessionRecordBuilder.addScanRecords(mScanRecordList);
			mSessionRecordBuilder.addSpeedRecords(mSpeedRecords);
			mSessionRecordBuilder.addScanRecords(mScanRecordList).addWiFiUsageRecord(RecordContextBuilder.buildWifiUsageRecord()).addEndTimeStamp(disconnectTime);
            SessionRecord sessionRecord = mSessionRecordBuilder.build();
            if (sessionRecord != null)
            {
				DemeterUsagePrefs.updateSessionRecord(mContext, sessionRecord);
            }
        }
	}

	/**
	 * Retrieve the session Record stored in SharedPref
	 * and create record file
	 */
	private void createPendingSessionRecord()
	{
		//First retrieve additional usage collected.
		List<CellUsageRecord> cellUsageRecords = DemeterUsagePrefs.getSessionRecord(mContext, null) != null ? getPendingCellUsageRecords() : null;

		// The first getSessionRecord call above only checks for a stored session; pending cell
		// usage is gathered (and cleared from prefs) only when one exists, then passed to this
		// second call. The file gets no session id, and the stored session is removed so it is
		// written only once.
		SessionRecord sessionRecord = DemeterUsagePrefs.getSessionRecord(mContext, cellUsageRecords);
		if (sessionRecord != null)
		{

			if (cellUsageRecords != null)
			{
				DemeterUsagePrefs.clearCurrentCellRecord(mContext);
				DemeterUsagePrefs.clearCellUsageRecords(mContext);
			}
			DemeterUsagePrefs.clearPendingSessionRecord(mContext);
			String payload = sessionRecord.toEncoded(RECORD_SESSION);
			mDemeterRecorder.createRecordFile(mContext, RECORD_SESSION, payload, null);
			EventCenter.getInstance().broadcast(new OMDemeterAnalyticsEvent(true));
		}
	}

	private List<CellUsageRecord> getPendingCellUsageRecords()
	{
		// Gathers the stored usage list plus the current cell record, clears both and stamps the
		// dump time. When no list is stored it returns null and clears nothing.
		List<CellUsageRecord> cellUsageRecords = DemeterUsagePrefs.getCellUsageRecords(mContext);
		if (cellUsageRecords != null)
		{
			CellUsageRecord lastCellRecord = DemeterUsagePrefs.getCurrentCellRecord(mContext);
			if (lastCellRecord != null)
			{
				cellUsageRecords.add(lastCellRecord);
			}
			DemeterUsagePrefs.clearCurrentCellRecord(mContext);
			DemeterUsagePrefs.clearCellUsageRecords(mContext);
			mLastUsageRecordDump = System.currentTimeMillis();
		}
		return cellUsageRecords;
	}

	private void createSessionRecord(OMAccumulator accumulator, String sessionId)
	{
		// Finalizes the session at disconnect: the end time from the accumulator's disconnect
		// time, the final scans, speed records and Wi-Fi usage, and any pending cell usage. The
		// stored copy is cleared before the file is written.
		long disconnectTime = DemeterUtil.getDisconnectEndTime(accumulator);
		mSessionRecordBuilder.addEndTimeStamp(disconnectTime);
		mSessionRecordBuilder.addScanRecords(mScanRecordList);
		mSessionRecordBuilder.addSpeedRecords(mSpeedRecords);
		mSessionRecordBuilder.addScanRecords(mScanRecordList)
				.addWiFiUsageRecord(RecordContextBuilder.buildWifiUsageRecord()).addEndTimeStamp(disconnectTime);

		//Create a session record
		//Add the last usage record as well.
		List<CellUsageRecord> cellUsageRecords = getPendingCellUsageRecords();
		if (cellUsageRecords != null && cellUsageRecords.size() > 0)
		{
			DemeterUsagePrefs.clearCurrentCellRecord(mContext);
			DemeterUsagePrefs.clearCellUsageRecords(mContext);
			mSessionRecordBuilder.addCellUsageRecord(cellUsageRecords);
			mLastUsageRecordDump = System.currentTimeMillis();
		}
		DemeterUsagePrefs.clearPendingSessionRecord(mContext);

		SessionRecord sessionRecord = mSessionRecordBuilder.build();
		if (sessionRecord != null)
		{
			String payload = sessionRecord.toEncoded(RECORD_SESSION);
			mDemeterRecorder.createRecordFile(mContext, RECORD_SESSION, payload, sessionId);
			EventCenter.getInstance().broadcast(new OMDemeterAnalyticsEvent(true));
		}
	}

    private DeviceRecord getDeviceRecord()
	{
		// Gathers device, app, OS, profile and carrier details into a context and builds through
		// the shared device builder. The IMEI (only with telephony permission) and the Wi-Fi MAC
		// enter the record only as SHA-256 digests, Base64-encoded without line wraps. Without a
		// TelephonyManager, the carrier fields and both digests stay null.
		DeviceRecord deviceRecord;
		String deviceId = DeviceInfo.getSecuredDeviceId(mContext);
		String locale = Locale.getDefault().toString();
		String releaseVer = DeviceInfo.getAndroidRelease();
		final Config cfg = Config.getInstance(mContext);
		String profileId = cfg.getProfileID();
		String profileVersion = cfg.getProfileVersion();
		final TelephonyManager manager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		String networkName = null;
		String carrierNumber = null;
		String imeiDigest = null;
		String macDigest = null;
		if (manager != null)
		{
			networkName = manager.getNetworkOperatorName();
			carrierNumber = manager.getSimOperator();
			//check permission
			//Retrieve the imei only if permission is available
			if (RuntimePermissionHelper.getInstance(mContext).hasTelephonyPermission())
			{
				byte[] imeiDigestBytes = EncryptionUtil.getSHA256Digest(manager.getDeviceId());
				if (imeiDigestBytes != null)
				{
					imeiDigest = Base64.encodeToString(imeiDigestBytes, Base64.NO_WRAP);
				}
			}

			byte[] macDigestBytes = EncryptionUtil.getSHA256Digest(WifiUtil.getInstance(mContext).getMacAddress());
			if (macDigestBytes != null)
			{
				macDigest = Base64.encodeToString(macDigestBytes, Base64.NO_WRAP);
			}
		}
        RecordContextBuilder.DeviceRecordContext deviceRecContext = new RecordContextBuilder.DeviceRecordContext();
        deviceRecContext.deviceId = deviceId;
        deviceRecContext.productName = mAppName;
        deviceRecContext.productVersion = mAppVersionName;
        deviceRecContext.macAddress = macDigest;
        deviceRecContext.locale = locale;
        deviceRecContext.osVer = releaseVer;
        deviceRecContext.profileId = profileId;
        deviceRecContext.profileVersion = profileVersion;
        deviceRecContext.networkName = networkName;
        deviceRecContext.ime = imeiDigest;
        deviceRecContext.mobCarrierNum = carrierNumber;
        deviceRecContext.mManufacturerName = Build.MANUFACTURER;
        deviceRecContext.mModelName = Build.MODEL;
        deviceRecContext.sdkVersion = "1.5.5.116";
        deviceRecContext.applicationId = mPackageName;

        deviceRecord = RecordContextBuilder.buildDeviceRecord(mDeviceRecordBuilder, deviceRecContext);

		return deviceRecord;
	}

	private MobileRecord getMobileRecord()
	{
		// Returns null under the Wi-Fi-only preference. Cell details are read only on SDK 17 or
		// later; below that, or when getCellRecord returns null, the mobile record still holds
		// roaming state with a null cell record.
		MobileRecord mobileRecord;

		//Return if user has chosen Wifi over any access
		if(ApplicationPrefs.getInstance(mContext).isWiFiOnly())
		{
			return null;
		}
		CellRecord cellRecord = null;
		if(DeviceInfo.getAndroidSdkVersion() >= 17)
		{
			cellRecord = getCellRecord();
		}
		mobileRecord = createMobileRecord(cellRecord);
		return mobileRecord;
	}

	@TargetApi(18)
	private CellRecord getCellRecord()
	{
		// bVal decides whether a cell record is built. It turns false when there is no network
		// operator, a null cell list, an unknown cell type or any exception, and null is then
		// returned. Without location permission it stays true, giving a cell record with only the
		// registration flag and operator.
		boolean isRegistered = false;
		double registeredOperator = 0;
		boolean bVal = true;
		CellRecord cellRecord = null;
		mGSMRecord = null;
		mCDMARecord = null;
		mLteRecord = null;
		mWcdmaRecord = null;
		try
		{

			TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			if (StringUtil.isNullOrEmpty(telephonyManager.getNetworkOperator()))
			{
				bVal = false;
			}
			else
			{
				// The operator string of MCC and MNC digits is parsed as a number; for example,
				// "12345" gives 12345.0.
				registeredOperator = Double.parseDouble(telephonyManager.getNetworkOperator());
				//Retrieve the cell info only if location permission is available
				if (RuntimePermissionHelper.getInstance(mContext).hasLocationPermission())
				{
					List<CellInfo> cellInfoList = telephonyManager.getAllCellInfo();
					if (cellInfoList == null)
					{
						Log.i(TAG, "no cell info list available");
						bVal = false;
					}
					else
					{
						// Cells are handled in list order until one reports registered; that cell
						// is handled and the rest are skipped. Each technology keeps the last
						// handled cell of its kind. Example: [LTE unregistered, GSM registered,
						// WCDMA] yields LTE and GSM records and no WCDMA record.
						for (CellInfo cellInfo : cellInfoList)
						{
							if (!isRegistered)
							{
								isRegistered = cellInfo.isRegistered();
                        if (cellInfo instanceof CellInfoGsm)
                        {
                            //Retrieve cell identity and signal strength
                            CellInfoGsm cellInfoGsm = (CellInfoGsm) cellInfo;
                            CellIdentityGsm cellIdentity = cellInfoGsm.getCellIdentity();
                            CellSignalStrengthGsm gsm = ((CellInfoGsm) cellInfo).getCellSignalStrength();
                            GSMIdentityRecord gsmIdentityecord = creatGSMIdentityRecord(cellIdentity);
                            GSMSignalRecord gsmSignalRecord = creatGSMSignalRecord(gsm);
                            mGSMRecord = creatGsmRecord(gsmIdentityecord, gsmSignalRecord);

									}
									else if(cellInfo instanceof CellInfoCdma)
									{
										//Retrieve cell identity and signal strength
										CellInfoCdma cellInfoCdma = ((CellInfoCdma) cellInfo);
										CellIdentityCdma cellIdentity = cellInfoCdma.getCellIdentity();
										CellSignalStrengthCdma sm = cellInfoCdma.getCellSignalStrength();
										CdmaIdentityRecord cdmaIdentityRecord = creatCdmaIdentityRecord(cellIdentity);
										CDMASignalRecord cdmaSignalRecord = creatCdmaSignalRecord(sm);
										mCDMARecord = creatCdmaRecord(cdmaIdentityRecord, cdmaSignalRecord);
									}
									else if (cellInfo instanceof CellInfoLte)
									{
										//Retrieve cell identity and signal strength
										CellInfoLte cellInfoLte = (CellInfoLte) cellInfo;
										CellIdentityLte cellIdentity = cellInfoLte.getCellIdentity();
										CellSignalStrengthLte sm = cellInfoLte.getCellSignalStrength();
										LteIdentityRecord lteIdentityRecord = creatLTEIdentityRecord(cellIdentity);
										LteSignalRecord lteSignalRecord = creatLteSignalRecord(sm);
										mLteRecord = creatLteRecord(lteIdentityRecord, lteSignalRecord);
									}
									else if (cellInfo instanceof CellInfoWcdma)
									{
										//Retrieve cell identity and signal strength
										CellInfoWcdma cellInfowcdma = (CellInfoWcdma) cellInfo;
										CellIdentityWcdma cellIdentity = cellInfowcdma.getCellIdentity();
										CellSignalStrengthWcdma sm = cellInfowcdma.getCellSignalStrength();
										WcdmaIdentityRecord wcdmaIdentityRecord = creatWcdmaIdentityRecord(cellIdentity);
										WcdmaSignalRecord wcdmaSignalRecord = creatWcdmaSignalRecord(sm);
										mWcdmaRecord = creatWcdmaRecord(wcdmaIdentityRecord, wcdmaSignalRecord);
									}
									else
									{
										//Unknown Cell Type;
										Log.e("Unknown Type!");
										bVal = false;
									}
								}
							}
						}
					}
				}
			}
		catch (Exception e)
		{
			Log.e(TAG, "Exception", e.getMessage());
			bVal = false;
		}

		if (bVal)
		{
			 cellRecord = createCellRecord(mGSMRecord, mCDMARecord, mLteRecord, mWcdmaRecord, isRegistered, registeredOperator);
		}
		return cellRecord;
	}

	private MobileRecord createMobileRecord(CellRecord cellRecord)
	{
		// Roaming is stored as 1 or 0; the result is null when no TelephonyManager is available.
		MobileRecord mobileRecord = null;
		final TelephonyManager manager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (manager != null)
		{
			boolean isRoaming = manager.isNetworkRoaming();
            RecordContextBuilder.MobileRecordContext mobileRecordContext = new RecordContextBuilder.MobileRecordContext();
            mobileRecordContext.mCellRecord = cellRecord;
            mobileRecordContext.mRoamingValue = isRoaming ? 1 : 0;
			mobileRecord = RecordContextBuilder.buildMobileRecord(mMobileRecordBuilder, mobileRecordContext);
		}
		return mobileRecord;
	}

	private CellRecord createCellRecord(GSMRecord gsmRecord, CDMARecord cdmaRecord, LteRecord lteRecord, WcdmaRecord wcdmaRecord, boolean isRegistered, double registeredOperator)
	{
        // Registration is stored as 1 or 0; any of the four technology records may be null when no
        // cell of that kind was handled.
        RecordContextBuilder.CellRecordContext cellRecordContext = new RecordContextBuilder.CellRecordContext();
        cellRecordContext.mRegValue = isRegistered ? 1 : 0;
        cellRecordContext.mMobileCarrierNumber = registeredOperator;
        cellRecordContext.mGsmRecord = gsmRecord;
        cellRecordContext.mCdmaRecord = cdmaRecord;
        cellRecordContext.mLteRecord = lteRecord;
        cellRecordContext.mWcdmaRecord = wcdmaRecord;
        CellRecord record = RecordContextBuilder.buildCellRecord(mCellRecordBuilder, cellRecordContext);
		return record;
	}

	/**
	 * Copies dBm, level and ASU values from the framework signal object into the shared LTE signal
	 * builder; the WCDMA helper below does the same.
	 */
	@TargetApi(17)
	private LteSignalRecord creatLteSignalRecord(CellSignalStrengthLte sm)
	{
        RecordContextBuilder.LteSignalContext lteSignalContext = new RecordContextBuilder.LteSignalContext();
        lteSignalContext.mSignalStrength = sm.getDbm();
        lteSignalContext.mSignalLevel = sm.getLevel();
        lteSignalContext.mAsuSignalLevel = sm.getAsuLevel();
        LteSignalRecord record = RecordContextBuilder.buildLteSignalRecord(mLteSignalRecordBuilder, lteSignalContext);
		return record;
	}

	@TargetApi(18)
	private WcdmaSignalRecord creatWcdmaSignalRecord(CellSignalStrengthWcdma sm)
	{
        RecordContextBuilder.WcdmaSignalContext wcdmaSignalContext = new RecordContextBuilder.WcdmaSignalContext();
        wcdmaSignalContext.mSignalStrength = sm.getDbm();
        wcdmaSignalContext.mSignalLevel = sm.getLevel();
        wcdmaSignalContext.mAsuSignalLevel = sm.getAsuLevel();
        WcdmaSignalRecord record = RecordContextBuilder.buildWcdmaSignalRecord(mWcdmaSignalRecordBuilder, wcdmaSignalContext);
		return record;
	}

	/**
	 * Pairs an identity record with a signal record. The GSM, LTE, WCDMA and CDMA combiners all
	 * reuse the shared builders created in initialize.
	 */
	private GSMRecord creatGsmRecord(GSMIdentityRecord gsmIdentityecord, GSMSignalRecord gsmSignalRecord)
	{
        RecordContextBuilder.GsmRecordContext gsmRecordContext = new RecordContextBuilder.GsmRecordContext();
        gsmRecordContext.mIdentityRecord = gsmIdentityecord;
        gsmRecordContext.mSignalRecord = gsmSignalRecord;
        GSMRecord record = RecordContextBuilder.buildGSMRecord(mGSMRecordBuilder, gsmRecordContext);
		return record;
	}

	private LteRecord creatLteRecord(LteIdentityRecord lteIdentityecord, LteSignalRecord lteSignalRecord)
	{
        RecordContextBuilder.LteRecordContext lteRecordContext = new RecordContextBuilder.LteRecordContext();
        lteRecordContext.mIdentityRecord = lteIdentityecord;
        lteRecordContext.mSignalRecord = lteSignalRecord;
        LteRecord record = RecordContextBuilder.buildLteRecord(mLteRecordBuilder, lteRecordContext);
		return record;
	}

	private WcdmaRecord creatWcdmaRecord(WcdmaIdentityRecord wcdmaIdentityecord, WcdmaSignalRecord wcdmaSignalRecord)
	{
        RecordContextBuilder.WcdmaRecordcontext wcdmaRecordContext = new RecordContextBuilder.WcdmaRecordcontext();
        wcdmaRecordContext.mIdentityRecord = wcdmaIdentityecord;
        wcdmaRecordContext.mSignalRecord = wcdmaSignalRecord;
        WcdmaRecord record = RecordContextBuilder.buildWcdmaRecord(mWcdmaRecordBuilder, wcdmaRecordContext);
		return record;
	}

	private CDMARecord creatCdmaRecord(CdmaIdentityRecord cdmaIdentityecord, CDMASignalRecord cdmaSignalRecord)
	{
        RecordContextBuilder.CdmaRecordContext cdmaRecordContext = new RecordContextBuilder.CdmaRecordContext();
        cdmaRecordContext.mIdentityRecord = cdmaIdentityecord;
        cdmaRecordContext.mSignalRecord = cdmaSignalRecord;
        CDMARecord record = RecordContextBuilder.buildCdmaRecord(mCdmaRecordBuilder, cdmaRecordContext);
		return record;
	}

	/**
	 * Cell id, LAC, MCC, MNC and primary scrambling code come from the framework identity.
	 */
	@TargetApi(18)
	private WcdmaIdentityRecord creatWcdmaIdentityRecord(CellIdentityWcdma cellIdentity)
	{
        RecordContextBuilder.WcdmaIdentetityContext wcdmaIdentityContext = new RecordContextBuilder.WcdmaIdentetityContext();
        wcdmaIdentityContext.mCellId = cellIdentity.getCid();
        wcdmaIdentityContext.mAreaCode = cellIdentity.getLac();
        wcdmaIdentityContext.mCountryCode = cellIdentity.getMcc();
        wcdmaIdentityContext.mNetworkCode = cellIdentity.getMnc();
        wcdmaIdentityContext.mScramblingCode = cellIdentity.getPsc();
        WcdmaIdentityRecord record = RecordContextBuilder.buildWcdmaIdentityRecord(mWcdmaIdentityeRecordBuilder, wcdmaIdentityContext);
		return record;
	}

	@TargetApi(17)
	private LteIdentityRecord creatLTEIdentityRecord(CellIdentityLte cellIdentity)
	{
        // The tracking area code fills both the area code field and the tracking area code field.
        RecordContextBuilder.LteIdentetityContext lteIdentityContext = new RecordContextBuilder.LteIdentetityContext();
        lteIdentityContext.mCellId = cellIdentity.getCi();
        lteIdentityContext.mAreaCode = cellIdentity.getTac();
        lteIdentityContext.mTrackingAreaCode = cellIdentity.getTac();
        lteIdentityContext.mPhysicalCellId = cellIdentity.getPci();
        lteIdentityContext.mCountryCode = cellIdentity.getMcc();
        lteIdentityContext.mNetworkCode = cellIdentity.getMnc();
        LteIdentityRecord record = RecordContextBuilder.buildLteIdentityRecord(mLteIdentityeRecordBuilder, lteIdentityContext);
		return record;
	}

	/**
	 * Takes the base CellSignalStrength type, so only the dBm, level and ASU values common to
	 * every technology are read.
	 */
	@TargetApi(17)
	private GSMSignalRecord creatGSMSignalRecord(CellSignalStrength gsm)
	{
        RecordContextBuilder.GsmSignalContext gsmSignalContext = new RecordContextBuilder.GsmSignalContext();
        gsmSignalContext.mSignalStrength = gsm.getDbm();
        gsmSignalContext.mSignalLevel = gsm.getLevel();
        gsmSignalContext.mAsuSignalLevel = gsm.getAsuLevel();
        GSMSignalRecord record = RecordContextBuilder.buildGSMSignalRecord(mGSMSignalRecordBuilder, gsmSignalContext);
		return record;
	}

	@TargetApi(17)
	private GSMIdentityRecord creatGSMIdentityRecord(CellIdentityGsm cellIdentity)
	{
        // GSM identity also reads getPsc into the scrambling code field.
        RecordContextBuilder.GsmIdentetityContext gsmIdentityContext = new RecordContextBuilder.GsmIdentetityContext();
        gsmIdentityContext.mCellId = cellIdentity.getCid();
        gsmIdentityContext.mAreaCode = cellIdentity.getLac();
        gsmIdentityContext.mCountryCode = cellIdentity.getMcc();
        gsmIdentityContext.mNetworkCode = cellIdentity.getMnc();
        gsmIdentityContext.mScramblingCode = cellIdentity.getPsc();
        GSMIdentityRecord record = RecordContextBuilder.buildGSMIdentityRecord(mGsmIdentityeRecordBuilder, gsmIdentityContext);
		return record;
	}

	@TargetApi(17)
	private CDMASignalRecord creatCdmaSignalRecord(CellSignalStrengthCdma sm)
	{
        // Keeps separate CDMA and EVDO readings: dBm and level for each, the CDMA Ec/Io value in
        // mEVDbSignalLevel, and the EVDO SNR.
        RecordContextBuilder.CdmaSignalContext cdmaSignalContext = new RecordContextBuilder.CdmaSignalContext();
        cdmaSignalContext.mSignalStrength = sm.getCdmaDbm();
        cdmaSignalContext.mEVSignalStrength = sm.getEvdoDbm();
        cdmaSignalContext.mSignalLevel = sm.getCdmaLevel();
        cdmaSignalContext.mEVSignalLevel = sm.getEvdoLevel();
        cdmaSignalContext.mEVDbSignalLevel = sm.getCdmaEcio();
        cdmaSignalContext.mSignalNoiceRatio = sm.getEvdoSnr();
        CDMASignalRecord record = RecordContextBuilder.buildCdmaSignalRecord(mCdmaSignalRecordBuilder, cdmaSignalContext);
		return record;
	}

	@TargetApi(17)
	private CdmaIdentityRecord creatCdmaIdentityRecord(CellIdentityCdma cellIdentity)
	{
        // Base station, network and system ids, plus the base station's latitude and longitude as
        // the framework reports them.
        RecordContextBuilder.CdmaIdentetityContext cdmaIdentityContext = new RecordContextBuilder.CdmaIdentetityContext();
        cdmaIdentityContext.mBaseStationId = cellIdentity.getBasestationId();
        cdmaIdentityContext.mNetworkId = cellIdentity.getNetworkId();
        cdmaIdentityContext.mSystemId = cellIdentity.getSystemId();
        cdmaIdentityContext.mLatitude = cellIdentity.getLatitude();
        cdmaIdentityContext.mLongitude = cellIdentity.getLongitude();
        CdmaIdentityRecord record = RecordContextBuilder.buildCdmaIdentityRecord(mCdmaIdentityeRecordBuilder, cdmaIdentityContext);
		return record;
	}

	public void setDemeterMode(boolean isPromiscuous)
	{
		// Only stores the flag; within this class, only isPromiscuousMode reads it.
		this.mIsPromiscuous = isPromiscuous;
	}

	public boolean isPromiscuousMode()
	{
		return mIsPromiscuous;
	}

	private void uploadRecords()
	{
		// Starts an upload of the queued records only when one is due and no earlier upload thread
		// is alive. The thread stamps the upload time before uploading, so a failed upload still
		// waits for the next due time.
		if (hasUploadTimeElapsed())
		{
			// initiate upload when mUploadThread is not yet initiated OR
			// mUploadThread is initiated but not alive
			if (mUploadThread == null || !mUploadThread.isAlive())
			{
				mUploadThread = new iPassThread(new Runnable()
				{

					@Override
					public void run()
					{
						ApplicationPrefs.getInstance(mContext).setLastDemeterUploadTime(System.currentTimeMillis());
						mUploader.uploadRecords("Demeter", "Queued/Records");
					}
				}, "OM.demeter.uploadThread");
				mUploadThread.start();
				Log.i(TAG, "uploadRecords");
			}
		}
	}

	private boolean hasUploadTimeElapsed()
	{
		// Activated state 2 bypasses the hourly limit. In any other state, an upload is due only
		// when more than 3,600,000 ms have passed since the stored time: a gap of exactly
		// 3,600,000 is not enough, while 3,600,001 is.
		boolean uploadTimeElapsed = true;
		if (ApplicationPrefs.getInstance(mContext).getAppActivatedState() != 2)
		{
			long lastUploadTime = ApplicationPrefs.getInstance(mContext).getLastDemeterUploadTime();
			uploadTimeElapsed = (System.currentTimeMillis() - lastUploadTime > 60 * 60 * 1000) ? true : false;
		}
		return uploadTimeElapsed;
	}

	/**
	 * Each event wrapper below carries bus data to onEvent and passes its name to AbstractEvent,
	 * which onEvent logs.
	 */
	private class ProvisionEvent extends AbstractEvent
	{
		ProvisionManager.ProvisionOperationState mProvisionState;
		ProvisionManager.ProvisionResult mResult;

		public ProvisionEvent(ProvisionManager.ProvisionOperationState operationState, ProvisionManager.ProvisionResult result)
		{
			super("ProvisionEvent");
			this.mProvisionState = operationState;
			this.mResult = result;
		}
	}

	private class LocaleEvent extends AbstractEvent
	{
		private String mLocale;

		public LocaleEvent(String locale)
		{
			super("LocaleEvent");
			this.mLocale = locale;
		}
	}

	/**
	 * The network list is held as passed, without a copy.
	 */
	private class PerceptronEvent extends AbstractEvent
	{
		private DemeterPerceptronController.EnumDemeterEventType mEventType;
		private int mFrequencyInSeconds;
		private List<WiFiNetwork> mNetworkList;
		private String mCurrentSessionId;

		public PerceptronEvent(DemeterPerceptronController.EnumDemeterEventType eventType, int frequencyInSeconds, List<WiFiNetwork> networkList, String sessionId)
		{
			super("PerceptronEvent");
			this.mEventType = eventType;
			this.mFrequencyInSeconds = frequencyInSeconds;
			this.mNetworkList = networkList;
			mCurrentSessionId = sessionId;
		}
	}

    private class LocationEvent extends AbstractEvent
	{
		private double mLatitude;
		private double mLongitude;
		private String mSource;
		private float mAccuracy;
		private long mAge;
        private double mAltitude;
        private float mBearing;
        private float mSpeed;

        public LocationEvent(double latitude, double longitude, String source,
                             float accuracy, long age, double altitude, float bearing, float speed)
		{
			super("LocationEvent");
			this.mLatitude = latitude;
			this.mLongitude = longitude;
			this.mSource = source;
			this.mAccuracy = accuracy;
			this.mAge = age;
            this.mAltitude = altitude;
            this.mBearing = bearing;
            this.mSpeed = speed;
		}
	}

	/**
	 * mSMCSpeedTestStats is read for every speed record, including its start time and latency
	 * server, so it has to be non-null.
	 */
	private class SpeedTestEvent extends AbstractEvent
	{
		private final SMCSpeedTestStats mSMCSpeedTestStats;
		private final int mTestType;
		private final boolean mIsUserTriggered;
        private final int mStatusCode;
		private final String mMediaType;
		private final long mEndTime;

		public SpeedTestEvent(SMCSpeedTestStats smcSpeedTestStats, int testType, boolean isUserTriggered, String mediaType, long endTime, int statusCode)
		{
			super("SpeedTestEvent");
			this.mSMCSpeedTestStats = smcSpeedTestStats;
			this.mTestType = testType;
			this.mIsUserTriggered = isUserTriggered;
			this.mStatusCode = statusCode;
			this.mMediaType = mediaType;
			this.mEndTime = endTime;
		}
	}

    private class MovingEvent extends AbstractEvent
    {
        private boolean mIsMoving;

        public MovingEvent(boolean isMoving)
        {
            super("MovingEvent");
            this.mIsMoving = isMoving;
        }
    }

    private class AvailableNetworksEvent extends AbstractEvent
    {
        private OMAvailableNetworksEvent.EnumUpdateType mUpdateType;

        public AvailableNetworksEvent(OMAvailableNetworksEvent.EnumUpdateType updateType)
        {
            super("AvailableNetworksEvent");
            this.mUpdateType = updateType;
        }
    }

	/**
	 * For Wi-Fi events mNetwork is cast to WiFiNetwork; cellular handling does not read it.
	 */
	private class ConnectionEvent extends AbstractEvent
	{
		private final EnumConnectionStatus mConnectionStatus;
		private final BaseNetwork mNetwork;
		private final EnumConnectionMode mConnectionMode;
		private final EnumOMNetworkType mNetworkType;
        private final int mStatusCode;
		private final OMAccumulator mAccumulator;
		private final String mCurrentSessionId;
		private final Object mExtras;

		public ConnectionEvent(EnumConnectionStatus newStatus, BaseNetwork network,
							   EnumConnectionMode connectionMode, EnumOMNetworkType networkType, int statusCode,
                               OMAccumulator accumulator, String currentSessionId, Object extras)
		{
			super("ConnectionEvent");
			mConnectionStatus = newStatus;
			mNetwork = network;
			mConnectionMode = connectionMode;
			mNetworkType = networkType;
			mStatusCode = statusCode;
			mAccumulator = accumulator;
			mCurrentSessionId = currentSessionId;
			mExtras = extras;
		}
	}

	/**
	 * Carries the network type, so each tick reposts itself for the same type.
	 */
	private class UsageCounterIncrementEvent extends AbstractEvent
	{
		private EnumOMNetworkType mEnumOMNetworkType;

		UsageCounterIncrementEvent(EnumOMNetworkType networkType)
		{
			super("UsageCounterIncrementEvent");
			mEnumOMNetworkType = networkType;
		}
	}

	public Location getLastKnownLocation()
	{
		// Returns the live Location object that location events update in place.
		return mLocation;
	}

	public void setLastKnownLocation(double lat, double lon)
	{
		// mLocation is created in initialize, so this call needs initialize first; only latitude
		// and longitude are written.
		mLocation.setLatitude(lat);
		mLocation.setLongitude(lon);
	}

	public void setPromiscuousStartTime()
	{
		// Formats the local time of the call as yyyy/MM/dd HH:mm:ss with US locale rules and
		// stores it for getPromiscuousStartTime.
		DateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
		Calendar cal = Calendar.getInstance();
		mTimeStamp = formatter.format(cal.getTime());
	}

	public String getPromiscuousStartTime()
	{
		return mTimeStamp;
	}

	public void setPromiscuousStartLocation()
	{
		// Copies the current coordinates into a separate Location, so later location events leave
		// the stored start point unchanged; both objects exist only after initialize.
		if (mLocation != null)
		{
			mPromiscuousLoc.setLatitude(mLocation.getLatitude());
			mPromiscuousLoc.setLongitude(mLocation.getLongitude());
		}
	}

	public Location getPromiscuousStartLoc()
	{
		return mPromiscuousLoc;
	}
}
