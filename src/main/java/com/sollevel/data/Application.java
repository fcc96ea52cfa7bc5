package com.sollevel.data;

/**
 * What one kind of application needs from a connection. A limit that is NOT_CONFIGURED is not
 * checked.
 */
public class Application {

	public static final int NOT_CONFIGURED = -1;

	private final ConnectionsProfilerXml.ApplicationType mAppType;
	private final int mMaxLatency;
	private final long mMinDownloadBytesPerSecond;
	private final long mMinUploadBytesPerSecond;
	private final int mPacketLossPercent;

	public Application(ConnectionsProfilerXml.ApplicationType appType, int maxLatency,
			long minDownloadBytesPerSecond, long minUploadBytesPerSecond, int packetLossPercent) {
		mAppType = appType;
		mMaxLatency = maxLatency;
		mMinDownloadBytesPerSecond = minDownloadBytesPerSecond;
		mMinUploadBytesPerSecond = minUploadBytesPerSecond;
		mPacketLossPercent = packetLossPercent;
	}

	public ConnectionsProfilerXml.ApplicationType getAppType() {
		return mAppType;
	}

	public int getMaxLatency() {
		return mMaxLatency;
	}

	public long getMinDownloadBytesPerSecond() {
		return mMinDownloadBytesPerSecond;
	}

	public long getMinUploadBytesPerSecond() {
		return mMinUploadBytesPerSecond;
	}

	public int getPacketLossPercent() {
		return mPacketLossPercent;
	}
}
