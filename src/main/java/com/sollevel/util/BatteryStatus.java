package com.sollevel.util;

/**
 * Battery level (percent) and whether the device is charging, as read at one moment.
 */
public class BatteryStatus {
	private final float mBatteryPercent;
	private final boolean mIsCharging;

	BatteryStatus(float batteryPercent, boolean isCharging) {
		mBatteryPercent = batteryPercent;
		mIsCharging = isCharging;
	}

	public float getBatteryPercent() {
		return mBatteryPercent;
	}

	public boolean isCharging() {
		return mIsCharging;
	}
}
