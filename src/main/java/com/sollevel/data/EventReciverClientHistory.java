package com.sollevel.data;

import android.content.Context;

/**
 * Receiver of the client's connection history; created with the connection manager.
 */
public class EventReciverClientHistory {

	private static EventReciverClientHistory sInstance;

	public static synchronized EventReciverClientHistory getInstance(Context context) {
		if (sInstance == null)
			sInstance = new EventReciverClientHistory();
		return sInstance;
	}
}
