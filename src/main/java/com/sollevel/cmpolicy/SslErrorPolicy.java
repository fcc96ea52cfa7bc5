package com.sollevel.cmpolicy;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Per-network rules on which SSL errors a login may ignore; none ignored unless a policy says so.
 */
public class SslErrorPolicy
{
	public enum Type
	{
		UNTRUSTED, EXPIRED, ID_MISMATCH, NOT_YET_VALID
	}

	public static class SslConfig
	{
		private final Type mErrorType;
		private final boolean mIgnore;

		public SslConfig(Type errorType, boolean ignore)
		{
			mErrorType = errorType;
			mIgnore = ignore;
		}

		public Type getErrorType()
		{
			return mErrorType;
		}

		public boolean shouldIgnore()
		{
			return mIgnore;
		}
	}

	private final Map<String, List<SslConfig>> mConfigs = new HashMap<String, List<SslConfig>>();

	public void initialize(Context context)
	{
		mConfigs.clear();
	}

	public List<SslConfig> getSslConfig(String ssid)
	{
		return mConfigs.get(ssid);
	}
}
