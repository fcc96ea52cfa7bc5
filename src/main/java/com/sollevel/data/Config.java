package com.sollevel.data;

import android.content.Context;

/**
 * The SDK's configuration: the client configuration files kept under the app's private folders
 * and the profiles read from them.
 */
public class Config {

	private static Config sInstance;

	private final Context mContext;

	private Config(Context context) {
		mContext = context;
	}

	public static synchronized Config getInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (sInstance == null || sInstance.mContext != app)
			sInstance = new Config(app);
		return sInstance;
	}
}
