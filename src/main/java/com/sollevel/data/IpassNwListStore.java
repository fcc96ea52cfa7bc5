package com.sollevel.data;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The network records the client knows, by SSID and security, as the loaded directory lists them.
 */
public class IpassNwListStore {

	private static IpassNwListStore sInstance;
	private final Context mContext;
	private final Map<String, IpassNwRecordList> mRecords = new HashMap<String, IpassNwRecordList>();

	private IpassNwListStore(Context context) {
		mContext = context;
	}

	public static synchronized IpassNwListStore getInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (sInstance == null || sInstance.mContext != app)
			sInstance = new IpassNwListStore(app);
		return sInstance;
	}

	/** The records of the network, or null when there are none. */
	public synchronized IpassNwRecordList getNetworkRecord(String ssid, String security) {
		String key = ssid + "|" + security;
		if (!mRecords.containsKey(key))
			mRecords.put(key, Config.getInstance(mContext).getDirectoryNetworks(key));
		return mRecords.get(key);
	}

	/** Forgets the records; they are looked up again when the directories load. */
	public synchronized void clearCache() {
		mRecords.clear();
	}
}
