package com.sollevel.data;

/**
 * A directory of networks of the profile.
 */
public class IpassDirectoryRecord {

	private final boolean mForcedAutoConnect;

	public IpassDirectoryRecord(boolean forcedAutoConnect) {
		mForcedAutoConnect = forcedAutoConnect;
	}

	public boolean getForcedAutoConnect() {
		return mForcedAutoConnect;
	}
}
