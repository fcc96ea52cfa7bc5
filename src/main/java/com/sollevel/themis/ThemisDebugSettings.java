package com.sollevel.themis;

/**
 * Debug switches of the Themis module. All off in a production build: DNS, REST and the
 * response cache are all used.
 */
public class ThemisDebugSettings {

    public static boolean isDNSDisabled() {
        return false;
    }

    public static boolean isRESTDisabled() {
        return false;
    }

    public static boolean cacheUsageDisabled() {
        return false;
    }
}
