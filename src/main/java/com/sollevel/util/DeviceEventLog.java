package com.sollevel.util;

import android.content.Context;

/**
 * The log of device events, created with the other loggers by Log.createInstance.
 */
public class DeviceEventLog {

	private static DeviceEventLog sInstance;

	private final Context mContext;

	private DeviceEventLog(Context context) {
		mContext = context;
	}

	public static synchronized void createInstance(Context context) {
		sInstance = new DeviceEventLog(context);
	}
}
