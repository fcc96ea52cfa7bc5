package com.fendatro.smartconnect;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.fendatro.smartconnect.connection.ISMCConnectionManager;
import com.fendatro.smartconnect.connection.SMCConnectionManager;
import com.fendatro.smartconnect.credential.ISMCCredentialManager;
import com.fendatro.smartconnect.credential.SMCCredentialManager;
import com.sollevel.R;
import com.sollevel.analytics.ClientTracker;
import com.sollevel.analytics.CoreTrackerService;
import com.sollevel.data.ApplicationPrefs;
import com.sollevel.data.Config;
import com.sollevel.data.IpassNwListStore;
import com.sollevel.data.SMCDataMigration;
import com.sollevel.database.WifiNetworkHelper;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.log.LogHelper;
import com.sollevel.log.Logger;
import com.sollevel.osplugin.location.LocationHelper;
import com.sollevel.permissions.ISMCPermissionRequestCallback;
import com.sollevel.permissions.RuntimePermissionHelper;
import com.sollevel.sqm.SQMConnectionQualityHelper;
import com.sollevel.themis.ThemisEcdhKeyExchanger;
import com.sollevel.update.ClientInitializer;
import com.sollevel.update.IProvisionMangerCallback;
import com.sollevel.update.ProvisionManager;
import com.sollevel.util.ActivityDetectionUtil;
import com.sollevel.util.AppParams;
import com.sollevel.util.BatteryUtil;
import com.sollevel.util.EncryptionUtil;
import com.sollevel.util.Log;
import com.sollevel.util.OMConfigMigrator;
import com.sollevel.util.Util;
import com.sollevel.util.ZipUtil;
import com.sollevel.util.iPassFile;

import java.io.File;
import java.util.List;

/**
 * SolleVel is the central point of control and interaction for the SMC SDK.
 */
public class SolleVel {

    private static final String TAG = SolleVel.class.getSimpleName();

    private static ApplicationPrefs sApplicationPref;
    private static Context sContext;
    private static SMCConnectionManager sSMCConnectionManager;
    private static SMCCredentialManager sSMCCredentialManager;
    private static ProvisionManager sProvisionManager;
    private static IProvisionMangerCallback sProvisionManagerCallback;
    /**
     * Stays null when analytics is disabled for the package.
     */
    private static ClientTracker mClientTreacker;

    /**
     * Guards the one-time setup in initialize; it is set before the last few steps of that setup
     * have run.
     */
    private static boolean mIsInitialized = false;

    private static SMCUsageTracker sSMCUsageTracker;

    /**
     * Initializes the SMC SDK.
     * 
     * The method will perform initialization of<br>
     * - ApplicationPrefs<br>
     * - Context<br>
     * - io Directories</p>
     *
     * @see       <p>void SolleVel.setPermissionCallback(ISMCPermissionRequestCallback callback)</p>
     * @see       <p>void SolleVel.onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)</p>
     * 
     * @param sdkKey      SDK key
     * @param context     supplied context
     *
     * @throws SMCException throws when context object is not provided
     * @throws SMCException throws when SDK key is not valid
     *
     */
	public static synchronized void initialize(String sdkKey, Context context) throws SMCException {
        Log.i(TAG, new Object[] { "initialize entered, is already initialized " + mIsInitialized });
        Log.i(TAG, new Object[] { "SDK version:", Util.getSDKVersion() });

        // Null is the only context check; any Context is accepted and stored.
        if(context == null){
            throw new SMCException("Provide context object is not of Application Context");
        }
        // Context and prefs are stored before the key check because storing the key needs
        // sApplicationPref.
        sContext = context;
        // The prefs instance from the first call is kept even if a later call passes a different
        // context.
        if (null == sApplicationPref) {
            sApplicationPref = ApplicationPrefs.getInstance(context);
        }
        // Store the Key in Application Prefs and should be used by other modules.
        if(sdkKey != null && !sdkKey.isEmpty()){
            sApplicationPref.setSDKKey(sdkKey);
        } else{
            throw new SMCException("Provided SDK key is null or empty");
        }

        // Runs once per process. Repeated calls only replace sContext and store the SDK key again.
        if(!mIsInitialized){
            // initializing Log classes
            Logger.init(sContext);
            Log.createInstance(sContext, true);

            EventCenter.getInstance().initialize(sContext);
            AppParams.setcontext(sContext);
            EncryptionUtil.init();

            // Created before the version check because config extraction hands it to the
            // migration.
            sProvisionManagerCallback = new ProvisionMangerCallback();

            Config.getInstance(sContext);
            // Handle app upgrade (check & reextract resources from APK package)
            int prevVersionCode = sApplicationPref.getStoredAppVersionCode();
            // getVersionCode relies on sContext being set above, and returns 0 if the package
            // lookup fails.
            int curVersionCode = getVersionCode();
            // Resources are extracted again only when the codes differ, e.g. stored 41 and current
            // 42. The new code is stored afterwards, so if extraction throws, the next initialize
            // tries again.
            if (prevVersionCode != curVersionCode) {
                Log.d(TAG, new Object[] { String.format(
                        "app version changed from = %d to %d.",
                        prevVersionCode, curVersionCode) });
                extractBundledConfigResources(sProvisionManagerCallback);
                sApplicationPref.storeCurrentAppVersionCode();
            }

            sSMCConnectionManager = SMCConnectionManager.getInstance(sContext);
            SQMConnectionQualityHelper.getInstance(sContext);

            sProvisionManager = ProvisionManager.getInstance(sContext);
            // Must be assigned before sendProvisionEvent at the end of this block, which uses
            // sProvisionManager.
            sProvisionManager.setProvisionManagerCallback(sProvisionManagerCallback);

            sSMCCredentialManager = SMCCredentialManager.getInstance(sContext);

            ClientInitializer.getInstance(sContext, new SMCPolicyCallbackHandler(sContext));

            if (!Util.isAnalyticsDisabled(sContext)) {
                mClientTreacker = new ClientTracker(sContext, false);
                CoreTrackerService.getInstance().initialize(context, mClientTreacker);
            } else {
                Log.i(TAG, new Object[] { "Analyitcs is disabled for this package" });
            }

            ActivityDetectionUtil.init(sContext);
            // answers the location requests of the other parts (Demeter's when Wi-Fi gets an address)
            LocationHelper.getInstance(sContext);
            BatteryUtil.init();

            // Initialize ECDH key exchange
            ThemisEcdhKeyExchanger.getInstance(sContext);

            setLogLevel();
            // Set before the suspended-state cleanup, data migration and provision event, so if
            // any of those throws, a repeat call will not run this block again.
            mIsInitialized = true;

            // 3 = suspended
            if (sApplicationPref.getAppActivatedState() == 3) {
                // A suspended app starts with its directories cleared, as suspend() leaves them.
                Config.clearDirectories();
            }

            SMCDataMigration smcDataMigration = SMCDataMigration.getInstance(sContext);
            smcDataMigration.handleUpgrade();

            // Sent with immediate set to true here; suspend() and resume() pass false.
            sendProvisionEvent(true);
        } else {
            Log.w(TAG, "Core was already initialized");
        }

        Log.i(TAG, new Object[] { "initialize exit" });
    }

    /**
     * Reads production_build: true gives level 4 and logs "debug build=OFF", false gives level 3.
     */
    private static void setLogLevel() {
        boolean isDebugBuild =  sContext.getResources().getBoolean(R.bool.production_build);
        Log.i(TAG, new Object[] { "debug build=", isDebugBuild ? "OFF" : "ON" });
        int logLevel = 3;

        if (isDebugBuild) {
            logLevel = 4;
        }
        Log.i(TAG, new Object[] { "LogLevel to bet set=", Integer.toString(logLevel) });

        Log.setLogLevel(logLevel);
    }

    private static void sendProvisionEvent(boolean immediate) {
        sProvisionManager.sendProvisionIntent(
                ProvisionManager.ProvisionOperationState.PROVISION_COMPLETED,
                ProvisionManager.ProvisionResult.SUCCESS,
                immediate);
    }

    /**
     * retrieves current Activation Status.
     * 	
     * @return 4 if the SMC SDK is activated or suspended, 0 otherwise<br>
     * @throws SMCException
     *             throws when SDK is not initialized
     */
    public static int getActivationStatus() throws SMCException {
        checkSdkInitialization();
        // Both activated (2) and suspended (3) map to 4; every other state maps to 0.
        int appActivatedState = sApplicationPref.getAppActivatedState();

        // 2 = activated, 3 = suspended
        if (appActivatedState == 2
                || appActivatedState == 3) {
            return 4;
        } else {
            return 0;
        }
    }

    /**
     * checks if the application is in activated/suspended state
     *
     * @return true if application is activated/suspended state. false otherwise
     * @throws SMCException
     *             throws when SDK is not initialized
     */
    public static boolean isActivated() throws SMCException{
        checkSdkInitialization();
        int appActivatedState = sApplicationPref.getAppActivatedState();

        return (appActivatedState == 2
                || appActivatedState == 3);
    }

    /**
     * checks if the application is suspended
     * 
     * @return true if application is suspended. false otherwise
     * @throws SMCException
     *             throws when SDK is not initialized
     */
    public static boolean isSuspended() throws SMCException{
        checkSdkInitialization();
        return (sApplicationPref.getAppActivatedState() == 3);
    }

    /**
     * Extract zip contents of 'res/raw' directory from APK for config resources
     * like omclientconfig.zip, partnerconfig.zip, omconfig.zip.
     * omclientconfig.zip is extracted to its config location; omconfig.zip and partnerconfig.zip
     * are extracted to temporary locations and used for Config Migration.
     *
     * @param managerCallback callback handed to the config migration
     */
    private static void extractBundledConfigResources(
            IProvisionMangerCallback managerCallback) {
        // The client config is written first, then both temp copies; only then does the migration
        // receive the two temp directories.
        Config config = Config.getInstance(sContext);
        extractClientConfig(config);
        iPassFile omConfigTempDir = extractOmConfigToTemp(sContext);
        iPassFile partnerConfigTempDir = extractPartnerConfigToTemp(sContext);
        OMConfigMigrator.migrateFiles(sContext, config, omConfigTempDir,
                partnerConfigTempDir, managerCallback);
    }

    private static void extractClientConfig(Config config) {
        String dstClientConfigZip = config.makeConfigPath(
                Config.EnumLocation.Bundle, Config.EnumSubStore.OmClientConfig,
                "omclientconfig");
        // The existence check only picks the log message; the zip is extracted either way.
        iPassFile destDir = new iPassFile(new File(dstClientConfigZip).getParent());
        if (destDir.exists()) {
            Log.d(TAG, new Object[] { "replacing omclientconfig.zip contents." });
        } else {
            Log.d(TAG, new Object[] { "extracting fresh omclientconfig.zip." });
        }
        ZipUtil.extractZipResource(sContext, R.raw.omclientconfig, dstClientConfigZip);
    }

    private static iPassFile extractPartnerConfigToTemp(Context ctx) {
        String pcTempDirName = "temp_partnerconfig";
        // getDir creates the directory when it is missing. The same fixed name is reused on every
        // version change.
        iPassFile pcTempDir = new iPassFile(ctx.getDir(pcTempDirName, Context.MODE_PRIVATE).getPath());
        String dstPartnerConfig = pcTempDir.getPath() + File.separator + "partnerconfig.zip";
        ZipUtil.extractZipResource(sContext, R.raw.partnerconfig, dstPartnerConfig);
        return pcTempDir;
    }

    private static iPassFile extractOmConfigToTemp(Context ctx) {
        String omConfigTempDirName = "temp_omconfig";
        iPassFile omConfigTempDir = new iPassFile(ctx.getDir(omConfigTempDirName, Context.MODE_PRIVATE).getPath());

        String dstOmConfigZip = omConfigTempDir.getPath() + File.separator + "omconfig.zip";
        ZipUtil.extractZipResource(sContext, R.raw.omconfig, dstOmConfigZip);
        return omConfigTempDir;
    }

	/**
	 * Does nothing on updates or deactivation. getDependentPartnerFiles returns null rather than
	 * an empty list, and the notifications version is an empty string.
	 */
	private static class ProvisionMangerCallback implements IProvisionMangerCallback {
        @Override
        public void handleUpdate() {
        }

        @Override
        public void handleDeactivated() {
        }

        @Override
        public List<String> getDependentPartnerFiles(String file, List<String> affectedFiles) {
            return null;
        }

        @Override
        public String getNotificationsVersion() {
            return "";
        }

        @Override
        public void deleteHotspotDb(Context context) {
        }
    };

    /**
     * retrieves the version code from Android manifest.
     *
     * @return version code of current application.<br>
     * @throws SMCException throws when SDK is not initialized
     *
     */
    public static int getVersionCode() throws SMCException{
        // Throws before the lookup if sContext is unset.
        checkSdkInitialization();
        int ApplicationDataVersion=0;
        try {
            PackageInfo packageInfo = sContext.getPackageManager().getPackageInfo(sContext
                    .getApplicationInfo().packageName, 0);
            ApplicationDataVersion = packageInfo.versionCode;
        } catch (Exception ex) {
            // leave as zero if cannot be found.
            Log.e(TAG, new Object[] { "Exception: " + ex.getMessage() });
        }
        Log.i(TAG, new Object[] { "Application Data Version:" + ApplicationDataVersion });

        return ApplicationDataVersion;
    }

    /**
     * extracts the SDK logs.
     *
     * @throws SMCException
     *             throws when SDK is not initialized
     */
    public static void extractLogs() throws SMCException {
        checkSdkInitialization();
        LogHelper.extractLogs(sContext);
    }

    /**
     * retrieves connection manager object.
     *
     * @return ISMCConnectionManager The {@link com.fendatro.smartconnect.connection.ISMCConnectionManager} object
     * @throws SMCException throws when SDK is not initialized
     *
     */
    public static ISMCConnectionManager getConnectionManager() throws SMCException {
        checkSdkInitialization();
        return sSMCConnectionManager;
    }

    private static void checkSdkInitialization() throws SMCException {
        // Only sContext is checked; the managers and other fields are assigned later, inside
        // initialize's one-time block.
        if (sContext == null) {
            throw new SMCException("SolleVel is not initialized!");
        }
    }

    public static void setPermissionCallback(ISMCPermissionRequestCallback callback)
            throws SMCException{
        checkSdkInitialization();
        RuntimePermissionHelper.getInstance(sContext).setPermissionRequestCallback(callback);
    }

    public static void onRequestPermissionsResult(int requestCode,
                                                  String[] permissions, int[] grantResults) throws SMCException {
        checkSdkInitialization();
        RuntimePermissionHelper.getInstance(sContext).onRequestPermissionsResult(
                requestCode, permissions, grantResults);
    }

    /**
     * suspends the SMC SDK if activation state is currently activated.
     * 
     */
    public synchronized static void suspend() throws SMCException {
        checkSdkInitialization();
        // Equivalent to state == 2: only an activated app is suspended, and any other state makes
        // this a no-op.
        if (sApplicationPref.getAppActivatedState() != 3
                && sApplicationPref.getAppActivatedState() == 2) {
            Log.i(TAG, new Object[] { "Enter suspend state of SDK" });
            Config.clearDirectories();

            sSMCConnectionManager.onSuspendState();
            IpassNwListStore.getInstance(sContext).clearCache();
            WifiNetworkHelper.swapInstances(sContext);

            // A failure here is logged and does not stop the suspension.
            try {
                ClientInitializer.getInstance().onSuspendState();
            } catch (Exception e) {
                Log.e(TAG, new Object[] { e.getMessage() });
            }
            // Saved before switching to 3 so resume() can restore the prior state.
            sApplicationPref.savePreSuspensionState();
            sApplicationPref.setActivatedState(3);

            sendProvisionEvent(false);
            Log.i(TAG, new Object[] { "***Suspended Service****" });
        }
    }

    /**
     * resume the SMC SDK if it state is suspended.
     */
    public synchronized static void resume() throws SMCException {
        checkSdkInitialization();
        if (sApplicationPref.getAppActivatedState() == 3) {
            Log.i(TAG, new Object[] { "Enter resume state of SDK" });
            Config.loadDirectories();

            sSMCConnectionManager.onResumeState();
            IpassNwListStore.getInstance(sContext).clearCache();
            WifiNetworkHelper.swapInstances(sContext);

            // Force Demeter Upload request
            sApplicationPref.setLastDemeterUploadTime(0L);

            // Restored before the check below, so ClientInitializer resumes only when the restored
            // state is activated (2).
            sApplicationPref.restorePreSuspensionState();
            if (sApplicationPref.getAppActivatedState() == 2) {
                try {
                    ClientInitializer.getInstance().onResumeState();
                } catch (Exception e) {
                    Log.e(TAG, new Object[] { e.getMessage() });
                }
            }

            sendProvisionEvent(false);
            Log.i(TAG, new Object[] { "***Resumed Service****" });
        }
    }

    /**
     * Package-private setters that assign the fields directly, without any of initialize's setup.
     */
    static void setsApplicationPref(ApplicationPrefs sApplicationPref) {
        SolleVel.sApplicationPref = sApplicationPref;
    }

    /** The context given to initialize; the SDK's own parts (activation) run on it. */
    public static Context getApplicationContext() throws SMCException {
        checkSdkInitialization();
        return sContext;
    }

    static void setsContext(Context sContext) {
        SolleVel.sContext = sContext;
    }

    /**
     * Returns null unless the state is activated or suspended.
     */
    public static ISMCCredentialManager getSMCCredentialManager() throws SMCException {
        checkSdkInitialization();
        return isActivated() ? sSMCCredentialManager : null;
    }

    /**
     * Needs no initialization; created on the first call and reused afterwards.
     */
    public static SMCUsageTracker getUsageTracker() {
        if (sSMCUsageTracker == null) {
            sSMCUsageTracker = new SMCUsageTracker();
        }
        return sSMCUsageTracker;
    }


}
