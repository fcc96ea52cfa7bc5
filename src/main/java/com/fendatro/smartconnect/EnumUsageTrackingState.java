package com.fendatro.smartconnect;

/**
 * Whether usage tracking can run, or which grant it still needs.
 */
public enum EnumUsageTrackingState {
    ENABLED, USAGE_PERMISSION_REQUIRED, PHONE_STATE_PERMISSION_REQUIRED
}
