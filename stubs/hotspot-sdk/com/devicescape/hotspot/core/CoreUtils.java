// STAND-IN for the hotspot-login SDK's CoreUtils (see Hotspot.java).
package com.devicescape.hotspot.core;

public class CoreUtils {

    /** The BSSID without separators, in lower case. */
    public static String stripBssid(String bssid) {
        return bssid == null ? null : bssid.replace(":", "").toLowerCase();
    }
}
