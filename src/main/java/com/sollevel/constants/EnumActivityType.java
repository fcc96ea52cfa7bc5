package com.sollevel.constants;

/**
 * Kinds of motion that activity detection reports.
 */
public enum EnumActivityType {
    IN_VEHICLE, ON_BICYCLE, ON_FOOT, RUNNING, STILL, TILTING, WALKING, UNKNOWN
}
