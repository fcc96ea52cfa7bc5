package com.sollevel.data;

import android.content.Context;

/**
 * Hotspots known to be good (profile/whitelist.txt).
 */
public class WhiteListNetworkStore {
	private static WhiteListNetworkStore sInstance;
	private final NetworkListStore mList;

	private WhiteListNetworkStore(Context context) {
		mList = new NetworkListStore(context, "whitelist.txt");
	}

	public static synchronized WhiteListNetworkStore getInstance(Context context) {
		if (sInstance == null)
			sInstance = new WhiteListNetworkStore(context.getApplicationContext());
		return sInstance;
	}

	public boolean isNetworkWhiteListed(String ssid, String bssid) {
		return mList.contains(ssid, bssid);
	}
}
