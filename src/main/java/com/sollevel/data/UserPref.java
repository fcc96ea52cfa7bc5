package com.sollevel.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's settings and credentials, kept in the SharedPreferences file named after the class.
 */
public class UserPref {

	private static final String PREFS_NAME = UserPref.class.getSimpleName();
	static final String USER_NAME = "user_name";
	static final String DOMAIN = "domain";
	static final String PASSWORD = "password";
	static final String CLIENT_ID_TIMESTAMP = "client_id_timestamp";
	static final String AUTO_CONNECT = "auto_connect";
	static final String PREFIX = "prefix";
	static final String REMEMBER_CREDENTIALS = "remember_credentials";
	static final String MIN_RANKING = "min_ranking_threshold";
	static final String PROBE_DIALER_COUNTER = "probe_dialer_counter";
	static final String CRED_TYPE = "cred_type";
	static final String ACTIVATION_EMAIL = "activation_email";
	static final String SECRET = "secret";
	static final String AUTH_TOKEN = "auth_token";

	private static UserPref sInstance;

	private final Context mContext;
	private final SharedPreferences mPref;

	private UserPref(Context context) {
		mContext = context;
		mPref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized UserPref getInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (sInstance == null || sInstance.mContext != app)
			sInstance = new UserPref(app);
		return sInstance;
	}

	public String getUserName() {
		return mPref.getString(USER_NAME, "");
	}

	public String getDomain() {
		return mPref.getString(DOMAIN, "");
	}

	public String getPassword() {
		return mPref.getString(PASSWORD, "");
	}

	public String getClientIDTimestamp() {
		return mPref.getString(CLIENT_ID_TIMESTAMP, "");
	}

	/** Auto-connect is on unless the user turned it off. */
	public boolean isAutoConnectEnabled() {
		return mPref.getBoolean(AUTO_CONNECT, true);
	}

	public void setAutoconnect(boolean enabled) {
		mPref.edit().putBoolean(AUTO_CONNECT, enabled).commit();
	}

	public String getPrefix() {
		return mPref.getString(PREFIX, "");
	}

	/** Stores the user's login; the flag tells whether they are remembered. */
	public void setCredentials(String prefix, String user, String domain, boolean remember) {
		mPref.edit().putString(PREFIX, prefix).putString(USER_NAME, user).putString(DOMAIN, domain)
				.putBoolean(REMEMBER_CREDENTIALS, remember).commit();
	}

	public void setPassword(String password) {
		mPref.edit().putString(PASSWORD, password).commit();
	}

	/** The dynamic-credential data the activation server gave with the user's login. */
	public void setDynamicCredData(String credType, String activationEmail, String secret, String authToken) {
		mPref.edit().putString(CRED_TYPE, credType).putString(ACTIVATION_EMAIL, activationEmail)
				.putString(SECRET, secret).putString(AUTH_TOKEN, authToken).commit();
	}

	/** The dynamic credential's shared secret; empty for a credential that is not dynamic. */
	public String getSecret() {
		return mPref.getString(SECRET, "");
	}

	public String getAuthToken() {
		return mPref.getString(AUTH_TOKEN, "");
	}

	public void setMinimumRankingThreshold(int threshold) {
		mPref.edit().putInt(MIN_RANKING, threshold).commit();
	}

	public int getMinimumRankingThreshold() {
		return mPref.getInt(MIN_RANKING, 0);
	}

	/** The counter of the Themis probe session ids. */
	public long getProbeDialerCounter() {
		return mPref.getLong(PROBE_DIALER_COUNTER, 0);
	}

	public void setProbeDialerCounter(long counter) {
		mPref.edit().putLong(PROBE_DIALER_COUNTER, counter).commit();
	}
}
