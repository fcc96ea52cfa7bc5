package com.sollevel.cmpolicy;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Per-network rules on which SSL errors a login may ignore, from the policy files:
 * {@code <SslError ssid="*" type="UNTRUSTED" ignore="true"/>}; none ignored unless a rule says so.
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

	private PolicyEntries mEntries;

	public void initialize(Context context)
	{
		mEntries = new PolicyEntries(context, "SslError");
	}

	public List<SslConfig> getSslConfig(String ssid)
	{
		if (mEntries == null)
			return null;
		List<SslConfig> configs = new ArrayList<SslConfig>();
		for (Map<String, String> rule : mEntries.forSsid(ssid))
			configs.add(new SslConfig(Type.valueOf(rule.get("type")), Boolean.parseBoolean(rule.get("ignore"))));
		return configs;
	}
}
