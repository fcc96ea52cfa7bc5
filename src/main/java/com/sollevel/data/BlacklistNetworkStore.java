package com.sollevel.data;

import android.content.Context;

/**
 * Hotspots known to be bad (profile/blacklist.txt).
 */
public class BlacklistNetworkStore {
	private static BlacklistNetworkStore sInstance;
	private final NetworkListStore mList;

	private BlacklistNetworkStore(Context context) {
		mList = new NetworkListStore(context, "blacklist.txt");
	}

	public static synchronized BlacklistNetworkStore getInstance(Context context) {
		if (sInstance == null)
			sInstance = new BlacklistNetworkStore(context.getApplicationContext());
		return sInstance;
	}

	public boolean isNetworkBlacklisted(String ssid, String bssid) {
		return mList.contains(ssid, bssid);
	}
}
