package com.sollevel.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's settings and credentials, kept in the SharedPreferences file named after the class.
 */
public class UserPref {

	private static final String PREFS_NAME = UserPref.class.getSimpleName();
	static final String USER_NAME = "user_name";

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
}
