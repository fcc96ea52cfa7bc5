package com.sollevel.usage;

import java.io.Serializable;

/**
 * Bytes sent and received on one date.
 */
public class DataUsage implements Serializable
{
	private final String mDate;
	private final long mBytesTx;
	private final long mBytesRx;

	public DataUsage(String date, long bytesTx, long bytesRx)
	{
		mDate = date;
		mBytesTx = bytesTx;
		mBytesRx = bytesRx;
	}

	public String getDate()
	{
		return mDate;
	}

	public long getBytesTx()
	{
		return mBytesTx;
	}

	public long getBytesRx()
	{
		return mBytesRx;
	}
}
