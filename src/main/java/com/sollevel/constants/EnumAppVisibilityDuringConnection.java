package com.sollevel.constants;

/**
 * Whether the app was in the foreground during a connection attempt.
 */
public enum EnumAppVisibilityDuringConnection {
    UNINITIALIZED, FOREGROUND, BACKGROUND
}
