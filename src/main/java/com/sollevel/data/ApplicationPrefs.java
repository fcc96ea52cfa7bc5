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
	static final String CONNECTION_LOG_COUNTER = "connection_log_counter";
	static final String ACTIVATION_LOG_COUNTER = "activation_log_counter";
	static final String NETWORK_LOG_COUNTER = "network_log_counter";
	static final String CLIENT_ID = "client_id";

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
}
