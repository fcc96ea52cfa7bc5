/*
 * Base type holding a cumulative pair of transmit and receive byte counts and the Source they came
 * from. Subclasses fill the fields in updateInitial and updateIncremental, which do nothing here.
 * TrafficCounter reuses the same fields as running session sums through addBytesRx, addBytesTx and
 * reset.
 */
package com.sollevel.demeter.usage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;

class UsageCounter implements Serializable
{
	long mBytesTx;

	long mBytesRx;

	Source mSource;

	enum Source {
		NETWORK_STATS,
		INTERNAL_FILE,
		TRAFFIC_STATS
	}

	UsageCounter()
	{
		this(0, 0);
	}

	public void updateInitial() {}

	public void updateIncremental() {}

	private UsageCounter(long bytesTx, long bytesRx)
	{
		mBytesTx = bytesTx;
		mBytesRx = bytesRx;
	}

	public long getBytesTx()
	{
		return mBytesTx;
	}

	public long getBytesRx()
	{
		return mBytesRx;
	}

	public Source getSource() {
		return mSource;
	}

	public void set(UsageCounter counter)
	{
		setBytesTx(counter.mBytesTx);
		setBytesRx(counter.mBytesRx);
	}

	private void setBytesTx(long bytesTx)
	{
		mBytesTx = bytesTx;
	}

	private void setBytesRx(long bytesRx)
	{
		mBytesRx = bytesRx;
	}

	void addBytesRx(long delta)
	{
		mBytesRx += delta;
	}

	void addBytesTx(long delta)
	{
		mBytesTx += delta;
	}

	public void reset()
	{
		mBytesTx = 0;
		mBytesRx = 0;
	}

	/**
	 * Read usage in bytes from a file;
	 * @param fileToRead
	 * @return -1 if there was an error, otherwise the usage reported in the file
	 */
	long updateFromInternalFile(String fileToRead)
	{
		File f = new File(fileToRead);
		// -1 stays as the result when the file is missing or unreadable, when its first line is
		// empty or absent, or when that line is not a whole number, because every exception is
		// swallowed; callers must check for it.
		long byteCount = -1;

		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(f));
			byteCount = Long.parseLong(br.readLine());
		} catch (Exception e) {
			/* ignore */
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e2) {
					/* ignore */
				}
			}
		}
		return byteCount;
	}
}
