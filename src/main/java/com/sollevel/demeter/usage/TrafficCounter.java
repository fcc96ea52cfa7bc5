/*
 * Turns successive cumulative readings from a UsageCounter into session totals by adding the
 * growth since the previous reading. It also records the session start time and the time of the
 * last update.
 */
package com.sollevel.demeter.usage;

class TrafficCounter extends UsageCounter
{

	private long mLastBytesTxCounter;
	private long mLastBytesRxCounter;
	private long mStartTimeStamp;
	private long mEndTimeStamp;

	TrafficCounter()
	{
		mLastBytesTxCounter = 0;
		mLastBytesRxCounter = 0;
	}

	void incrementCounter(UsageCounter tc)
	{
		// Both baselines at zero means there is no baseline yet, so the first reading is only
		// stored. Example: with a baseline of 1000 rx, a reading of 1300 adds 300; a lower reading
		// after a counter reset adds nothing but becomes the new baseline.
		if (mLastBytesRxCounter != 0 || mLastBytesTxCounter != 0)
		{
			long txDelta = tc.getBytesTx() - mLastBytesTxCounter;
			long rxDelta = tc.getBytesRx() - mLastBytesRxCounter;

			/**
			 * Check if counter reset; a negative delta is not added.
			 */
			if (rxDelta >= 0 && txDelta >= 0) {
				addBytesRx(rxDelta);
				addBytesTx(txDelta);
			}

		}
		mLastBytesRxCounter = tc.getBytesRx();
		mLastBytesTxCounter = tc.getBytesTx();
		mEndTimeStamp = System.currentTimeMillis();
	}

	void resetCounters()
	{
		reset();
		mLastBytesTxCounter = 0;
		mLastBytesRxCounter = 0;
		mStartTimeStamp = System.currentTimeMillis();
	}

	void setLastCounters(UsageCounter tc)
	{
		mLastBytesTxCounter = tc.getBytesTx();
		mLastBytesRxCounter = tc.getBytesRx();
	}

	long getStartTimeStamp()
	{
		return mStartTimeStamp;
	}

	long getEndTimeStamp()
	{
		return mEndTimeStamp;
	}
}
