// STAND-IN for the hotspot-login SDK's SSID (see Hotspot.java): the name and BSSID of a Wi-Fi link.
package com.devicescape.hotspot.core;

import android.net.wifi.WifiInfo;

import java.nio.charset.StandardCharsets;

public class SSID {

    private final String mName;
    private final String mBssid;

    public SSID(WifiInfo info) {
        String name = info.getSSID();
        mName = name != null && name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")
                ? name.substring(1, name.length() - 1) : name;
        mBssid = info.getBSSID();
    }

    public String getString() {
        return mName;
    }

    public byte[] getBytes() {
        return mName.getBytes(StandardCharsets.UTF_8);
    }

    public String getBssid() {
        return mBssid;
    }
}
