package com.sollevel.constants;

/**
 * How much accuracy location updates should trade for power.
 */
public enum EnumLocationPriority {
    HIGH_ACCURACY, BALANCED_POWER_ACCURACY, LOW_POWER, NO_POWER
}
