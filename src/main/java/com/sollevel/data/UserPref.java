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
}
