package com.sollevel.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Facts about the device.
 */
public class DeviceInfo {

	public static int getAndroidSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static String getAndroidRelease() {
		return Build.VERSION.RELEASE;
	}

	/** The device's ANDROID_ID. */
	public static String getSecuredDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
