package com.sollevel.conn.payload;

import com.sollevel.cmpolicy.TimeoutPolicy;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.util.AmIOnEntry;

import java.util.ArrayList;

/**
 * What an am-I-on test needs: the URLs to try, whether it is a retry, and the per-network
 * redirect and timeout policy.
 */
public class TestAmIOnPayload extends ConnectivityPayload
{
	private final ArrayList<AmIOnEntry> mAmIOnList;
	private final boolean mIsRetry;
	private boolean mAutoRedirectEnabled;
	private TimeoutPolicy.Timeout mTimeoutPolicy;

	public TestAmIOnPayload(ArrayList<AmIOnEntry> amIOnList, EnumConnectionMode connectionMode, WiFiNetwork network,
			boolean isRetry)
	{
		super(connectionMode, network);
		mAmIOnList = amIOnList;
		mIsRetry = isRetry;
	}

	public ArrayList<AmIOnEntry> getAmIOnList()
	{
		return mAmIOnList;
	}

	public boolean isRetry()
	{
		return mIsRetry;
	}

	public boolean isAutoRedirectEnabled()
	{
		return mAutoRedirectEnabled;
	}

	public void setAutoRedirectEnabled(boolean enabled)
	{
		mAutoRedirectEnabled = enabled;
	}

	public TimeoutPolicy.Timeout getTimeoutPolicy()
	{
		return mTimeoutPolicy;
	}

	public void setTimeoutPolicy(TimeoutPolicy.Timeout timeout)
	{
		mTimeoutPolicy = timeout;
	}
}
