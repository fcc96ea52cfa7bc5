package com.sollevel.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's application-wide state (activation state, client id, log counters, ...), kept in the
 * SharedPreferences file named after the class.
 */
public class ApplicationPrefs {

	private static final String PREFS_NAME = ApplicationPrefs.class.getSimpleName();
	static final String APP_ACTIVATED_STATE = "app_activated_state";
	static final String PRE_SUSPENSION_STATE = "pre_suspension_state";
	static final String SDK_KEY = "sdk_key";
	static final String APP_VERSION_CODE = "app_version_code";
	static final String SDK_BASE_VERSION = "sdk_base_version";
	static final String LAST_DEMETER_UPLOAD_TIME = "last_demeter_upload_time";
	static final String CONNECTION_LOG_COUNTER = "connection_log_counter";
	static final String ACTIVATION_LOG_COUNTER = "activation_log_counter";
	static final String NETWORK_LOG_COUNTER = "network_log_counter";
	static final String CLIENT_ID = "client_id";
	static final String ALLOW_THEMIS_PROBE = "allow_themis_probe";

	private static ApplicationPrefs sInstance;

	private final Context mContext;
	private final SharedPreferences mPref;

	private ApplicationPrefs(Context context) {
		mContext = context;
		mPref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized ApplicationPrefs getInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (sInstance == null || sInstance.mContext != app)
			sInstance = new ApplicationPrefs(app);
		return sInstance;
	}

	/** 0 = not activated, 2 = activated, 3 = suspended. */
	public int getAppActivatedState() {
		return mPref.getInt(APP_ACTIVATED_STATE, 0);
	}

	public int getConnectionLogCounter() {
		return mPref.getInt(CONNECTION_LOG_COUNTER, 0);
	}

	/** Stores the counter's new value. */
	public void addConnectionLogCounter(int counter) {
		mPref.edit().putInt(CONNECTION_LOG_COUNTER, counter).commit();
	}

	public int getActivationLogCounter() {
		return mPref.getInt(ACTIVATION_LOG_COUNTER, 0);
	}

	public void addActivationLogCounter(int counter) {
		mPref.edit().putInt(ACTIVATION_LOG_COUNTER, counter).commit();
	}

	public int getNetworkLogCounter() {
		return mPref.getInt(NETWORK_LOG_COUNTER, 0);
	}

	public void addNetworkLogCounter(int counter) {
		mPref.edit().putInt(NETWORK_LOG_COUNTER, counter).commit();
	}

	/** The client id the activation server gave this install; "" before activation. */
	public String getClientID() {
		return mPref.getString(CLIENT_ID, "");
	}

	public static void setClientID(Context context, String clientId) {
		getInstance(context).mPref.edit().putString(CLIENT_ID, clientId).commit();
	}

	/** True while no client id was given, so the device's own id stands in for it. */
	public boolean isDefaultClientId() {
		return getClientID().isEmpty();
	}

	/** True on a device without a mobile radio. */
	public boolean isWiFiOnly() {
		return !mContext.getPackageManager().hasSystemFeature(android.content.pm.PackageManager.FEATURE_TELEPHONY);
	}

	/** When analytics records were last uploaded, 0 before the first upload. */
	public long getLastDemeterUploadTime() {
		return mPref.getLong(LAST_DEMETER_UPLOAD_TIME, 0);
	}

	public void setLastDemeterUploadTime(long time) {
		mPref.edit().putLong(LAST_DEMETER_UPLOAD_TIME, time).commit();
	}

	/** The client id, or null before activation gave one. */
	public String getValidClientId() {
		String id = getClientID();
		return id.length() > 0 ? id : null;
	}

	/** Time of the last Themis call of a kind (keyed by its name), 0 before the first. */
	public long getThemisLastCallTime(String key) {
		return mPref.getLong(key, 0);
	}

	public void setThemisLastCallTime(String key, long time) {
		mPref.edit().putLong(key, time).commit();
	}

	/** The do-not-call seconds the Themis server last sent for a kind of call, 0 when none. */
	public int getThemisDncs(String key) {
		return mPref.getInt(key, 0);
	}

	public void setThemisDncs(String key, int seconds) {
		mPref.edit().putInt(key, seconds).commit();
	}

	public static String getAppActivatedStateString(int state) {
		switch (state) {
			case 0: return "not activated";
			case 2: return "activated";
			case 3: return "suspended";
			default: return "state " + state;
		}
	}

	/** Whether the configuration lets Themis probe networks; it does unless turned off. */
	public boolean allowThemisProbe() {
		return mPref.getBoolean(ALLOW_THEMIS_PROBE, true);
	}

	public void setActivatedState(int state) {
		mPref.edit().putInt(APP_ACTIVATED_STATE, state).commit();
	}

	/** Keeps the activated state, for restorePreSuspensionState after a suspension. */
	public void savePreSuspensionState() {
		mPref.edit().putInt(PRE_SUSPENSION_STATE, getAppActivatedState()).commit();
	}

	public void restorePreSuspensionState() {
		setActivatedState(mPref.getInt(PRE_SUSPENSION_STATE, getAppActivatedState()));
	}

	public void setSDKKey(String key) {
		mPref.edit().putString(SDK_KEY, key).commit();
	}

	public String getSDKKey() {
		return mPref.getString(SDK_KEY, "");
	}

	/** The app's versionCode when the bundled configuration was last extracted; 0 before. */
	public int getStoredAppVersionCode() {
		return mPref.getInt(APP_VERSION_CODE, 0);
	}

	@SuppressWarnings("deprecation")
	public void storeCurrentAppVersionCode() {
		int code = 0;
		try {
			code = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			android.util.Log.e("OM.ApplicationPrefs", "version code: " + e.getMessage());
		}
		mPref.edit().putInt(APP_VERSION_CODE, code).commit();
	}

	/** The SDK version the stored data was written by; 0 before the first migration. */
	public int getSDKBaseVersion() {
		return mPref.getInt(SDK_BASE_VERSION, 0);
	}

	public void setSDKBaseVersion(int version) {
		mPref.edit().putInt(SDK_BASE_VERSION, version).commit();
	}
}
