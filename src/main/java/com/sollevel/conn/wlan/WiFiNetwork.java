package com.sollevel.conn.wlan;

/**
 * One Wi-Fi access point as the SDK sees it: SSID, BSSID, security and signal.
 */
public class WiFiNetwork {

    public String mSsid;
    public String mBssid;
    public String mStrippedBssid;
    public String mSecurity;
    public int mSignalLevel;

    public WiFiNetwork() {
    }

    public String getSSID() {
        return mSsid;
    }

    public String getBSSID() {
        return mBssid;
    }
}
