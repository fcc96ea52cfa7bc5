/*
 * Event reporting that exclusive mode for a Wi-Fi network, keyed by SSID, was turned on or off.
 * Both fields have setters, so a handler can change the values after the event is built.
 */
package com.sollevel.events;

public class OMWiFiNetworkExclusiveChangeEvent extends OMEvent {
    private String mSsid;
    private boolean mIsExclusiveOn;

    public OMWiFiNetworkExclusiveChangeEvent(String ssid, boolean isExclusiveOn) {
        mSsid = ssid;
        mIsExclusiveOn = isExclusiveOn;
    }

    public String getSsid() {
        return this.mSsid;
    }

    public void setSsid(String aSsid) {
        this.mSsid = aSsid;
    }

    public boolean isExclusiveOn() {
        return this.mIsExclusiveOn;
    }

    public void setExclusiveOn(boolean aIsExclusiveOn) {
        this.mIsExclusiveOn = aIsExclusiveOn;
    }

}
