package com.sollevel.data;

/**
 * One past connection attempt to a hotspot: when, how it ended (status and status code), whether
 * the internet was reached (rtn status) and the credential status.
 */
public class RecentConnectionRecord {
	private final String mSsid;
	private final String mBssid;
	private final long mTimeStamp;
	private final int mConnectionStatus;
	private final int mConnectionStatusCode;
	private final int mRtnStatus;
	private final int mCredStatus;

	public RecentConnectionRecord(String ssid, String bssid, long timeStamp, int connectionStatus,
			int connectionStatusCode, int rtnStatus, int credStatus) {
		mSsid = ssid;
		mBssid = bssid;
		mTimeStamp = timeStamp;
		mConnectionStatus = connectionStatus;
		mConnectionStatusCode = connectionStatusCode;
		mRtnStatus = rtnStatus;
		mCredStatus = credStatus;
	}

	public String getSsid() {
		return mSsid;
	}

	public String getBssid() {
		return mBssid;
	}

	public long getTimeStamp() {
		return mTimeStamp;
	}

	public int getConnectionStatus() {
		return mConnectionStatus;
	}

	public int getConnectionStatusCode() {
		return mConnectionStatusCode;
	}

	public int getRtnStatus() {
		return mRtnStatus;
	}

	public int getCredStatus() {
		return mCredStatus;
	}
}
