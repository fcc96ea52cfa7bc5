package com.sollevel.data;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The network records the client knows, by SSID and security.
 */
public class IpassNwListStore {

	private static IpassNwListStore sInstance;
	private final Map<String, IpassNwRecordList> mRecords = new HashMap<String, IpassNwRecordList>();

	public static synchronized IpassNwListStore getInstance(Context context) {
		if (sInstance == null)
			sInstance = new IpassNwListStore();
		return sInstance;
	}

	/** The records of the network, or null when there are none. */
	public synchronized IpassNwRecordList getNetworkRecord(String ssid, String security) {
		return mRecords.get(ssid + "|" + security);
	}

	/** Forgets the records; they are looked up again when the directories load. */
	public synchronized void clearCache() {
		mRecords.clear();
	}
}
