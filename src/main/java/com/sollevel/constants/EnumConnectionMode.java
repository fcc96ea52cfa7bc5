package com.sollevel.constants;

/**
 * How a connection attempt was started: by the user, by auto-connect, forced by the directory, by the OS on its own, or for a Themis probe.
 */
public enum EnumConnectionMode {
    UNINITIALIZED, USER_CONN, AUTO_CONN, FORCED_CONN, OS_CONN, THEMIS_PROBE
}
