package com.sollevel.util;

import com.google.android.gms.location.DetectedActivity;
import com.sollevel.constants.EnumActivityType;

/**
 * One detected activity: the play-services activity type, as the SDK's EnumActivityType, and its
 * confidence (0-100).
 */
public class OMDetectedActivity {

	private final EnumActivityType mActivityType;
	private final int mConfidence;

	public OMDetectedActivity(int activityType, int confidence) {
		mActivityType = toActivityType(activityType);
		mConfidence = confidence;
	}

	private static EnumActivityType toActivityType(int type) {
		switch (type) {
		case DetectedActivity.IN_VEHICLE:
			return EnumActivityType.IN_VEHICLE;
		case DetectedActivity.ON_BICYCLE:
			return EnumActivityType.ON_BICYCLE;
		case DetectedActivity.ON_FOOT:
			return EnumActivityType.ON_FOOT;
		case DetectedActivity.RUNNING:
			return EnumActivityType.RUNNING;
		case DetectedActivity.STILL:
			return EnumActivityType.STILL;
		case DetectedActivity.TILTING:
			return EnumActivityType.TILTING;
		case DetectedActivity.WALKING:
			return EnumActivityType.WALKING;
		default:
			return EnumActivityType.UNKNOWN;
		}
	}

	public EnumActivityType getActivityType() {
		return mActivityType;
	}

	public int getConfidence() {
		return mConfidence;
	}

	@Override
	public String toString() {
		return mActivityType + "(" + mConfidence + ")";
	}
}
