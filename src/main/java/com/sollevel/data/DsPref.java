/*
 * Keeps registration state, a UUID and a first-connection marker in a private SharedPreferences
 * file named after the class, behind a synchronized lazy singleton. A separate group of static
 * methods reads and writes a device id in a second private preferences file, "hotspot", and needs
 * only a Context. Every setter uses commit(), so the write is finished when the call returns.
 */
package com.sollevel.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.sollevel.util.Log;

public class DsPref {
	private static final String TAG = DsPref.class.getSimpleName();
	private SharedPreferences mPref;
	private static DsPref sInstance = null;

	/**
	 * Keys in the class-named file, visible to the rest of the package.
	 */
	static final String DS_REGISTERED = "devicescape_registered";
	static final String DS_UUID = "devicescape_uuid";
	static final String DS_FIRST_CONNECTION = "first_connection";

	private DsPref(Context ctx) {
		mPref = ctx.getSharedPreferences(TAG, Context.MODE_PRIVATE);
	}

	public static synchronized DsPref getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DsPref(context);
		}

		return sInstance;
	}

	public void setDsRegistered(boolean val) {
		SharedPreferences.Editor e = mPref.edit();
		e.putBoolean(DS_REGISTERED, val);
		e.commit();
	}

	public void setUUID(String uuid) {
		SharedPreferences.Editor e = mPref.edit();
		e.putString(DS_UUID, uuid);
		e.commit();
	}

	public String getUuid() {
		// Returns an empty string rather than null when no UUID was ever stored.
		return mPref.getString(DS_UUID, "");
	}

	public boolean isDsRegistered() {
		return mPref.getBoolean(DS_REGISTERED, false);
	}

	/**
	 * The key records "first connection still pending": absent, it reads as true; after this call
	 * it reads as false. Nothing shown sets it back to true.
	 */
	public void setFirstConnectionDone() {
		SharedPreferences.Editor e = mPref.edit();
		e.putBoolean(DS_FIRST_CONNECTION, false);
		e.commit();
	}

	public boolean isDsFirstConnection() {
		return mPref.getBoolean(DS_FIRST_CONNECTION, true);
	}

	/**
	 * These keys live in the "hotspot" file, not in mPref, so the instance methods never see them.
	 */
	private static final String SETTINGS_BUNDLE = "hotspot";
	private static final String SETTINGS_DEVICE_ID = "device-id";
	private static final String SETTINGS_REGISTRATION_STATUS = "registration-status";

	public static void setPrefDeviceId(Context ctx, String deviceId) {
		SharedPreferences sp = ctx.getSharedPreferences(SETTINGS_BUNDLE, Context.MODE_PRIVATE);
		SharedPreferences.Editor se = sp.edit();
		se.putString(SETTINGS_DEVICE_ID, deviceId);
		se.commit();
	}

	public static String getPrefDeviceId(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences(SETTINGS_BUNDLE, Context.MODE_PRIVATE);
		// Null when no device id has been stored.
		String deviceId = sp.getString(SETTINGS_DEVICE_ID, null);
		return deviceId;
	}

	/**
	 * Valid only when a stored id exists and is not "02:00:00:00:00:00", compared ignoring case.
	 * For example, no stored id gives false, "02:00:00:00:00:00" gives false, and any other stored
	 * value gives true.
	 */
	public static boolean isValidDeviceId(Context ctx) {
		boolean isValid = false;
		String devId = DsPref.getPrefDeviceId(ctx);
		if (devId == null) {
			Log.i(TAG, "device id is null");
		} else {
			if (!devId.equalsIgnoreCase("02:00:00:00:00:00")) {
				isValid = true;
			}
		}
		return (isValid);
	}

}
