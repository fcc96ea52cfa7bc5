package com.sollevel.data;

import com.sollevel.cmpolicy.AutoRedirectPolicy;

/**
 * Whether redirects are followed automatically for one kind of request.
 */
public class AutoRedirectConfig {

	private final AutoRedirectPolicy.Type mType;
	private final boolean mEnabled;

	public AutoRedirectConfig(AutoRedirectPolicy.Type type, boolean enabled) {
		mType = type;
		mEnabled = enabled;
	}

	public AutoRedirectPolicy.Type getType() {
		return mType;
	}

	public boolean getIsEnabled() {
		return mEnabled;
	}
}
