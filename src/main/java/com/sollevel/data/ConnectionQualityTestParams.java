package com.sollevel.data;

/**
 * Parameters of a manual connection quality test.
 */
public class ConnectionQualityTestParams {

	private final String mDownloadResource;
	private final long mDownloadTimeout;
	private final int mUploadSize;
	private final long mUploadTimeout;

	public ConnectionQualityTestParams(String downloadResource, long downloadTimeout, int uploadSize,
			long uploadTimeout) {
		mDownloadResource = downloadResource;
		mDownloadTimeout = downloadTimeout;
		mUploadSize = uploadSize;
		mUploadTimeout = uploadTimeout;
	}

	/** Path of the download resource on the latency server. */
	public String getDownloadResource() {
		return mDownloadResource;
	}

	/** In milliseconds. */
	public long getDownloadTimeout() {
		return mDownloadTimeout;
	}

	/** Bytes written per upload pass. */
	public int getUploadSize() {
		return mUploadSize;
	}

	/** In milliseconds. */
	public long getUploadTimeout() {
		return mUploadTimeout;
	}
}
