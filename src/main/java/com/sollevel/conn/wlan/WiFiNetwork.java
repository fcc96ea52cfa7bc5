package com.sollevel.conn.wlan;

import android.content.Context;

import com.sollevel.themis.ThemisAPResponse;
import com.sollevel.themis.ThemisNetworksResponse;
import com.sollevel.util.StringUtil;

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

    // Themis rating of the network: ranking status -1 (or 100) not rated, 1 being rated, 2 rated.
    private int mThemisRankingStatus = -1;
    private ThemisAPResponse mThemisResponse;
    private boolean mIsThemisFalsePositiveNetwork;

    public int getThemisRankingStatus() {
        return mThemisRankingStatus;
    }

    public void setThemisRankingStatus(int status) {
        mThemisRankingStatus = status;
    }

    public void setThemisNetworksResponse(Context context, ThemisAPResponse response) {
        mThemisResponse = response;
    }

    public boolean isThemisStatusKnown() {
        return mThemisResponse != null;
    }

    /** False when Themis asked not to use its answer ("ks" doNotUse). */
    public boolean canUseThemisResponse() {
        return mThemisResponse != null && mThemisResponse.canUse();
    }

    /** True when Themis does not know the network (or has not answered yet). */
    public boolean hasEmptyThemisNetworksResponse() {
        return mThemisResponse == null || mThemisResponse.getThemisNetworksResponse().isEmpty();
    }

    /** A network Themis rates as one of the service's networks. */
    public boolean isThemisDefinedNetwork() {
        return canUseThemisResponse() && !hasEmptyThemisNetworksResponse();
    }

    /** A network Themis rated as the service's on which connecting then failed. */
    public boolean isThemisFalsePositiveNetwork() {
        return mIsThemisFalsePositiveNetwork;
    }

    /** The best predicted success (percent) of the networks Themis lists for it. */
    public int getThemisDerivedConfidence() {
        int confidence = 0;
        if (mThemisResponse != null)
            for (ThemisNetworksResponse network : mThemisResponse.getThemisNetworksResponse())
                confidence = Math.max(confidence, network.getPredictedSuccess());
        return confidence;
    }

    public ThemisAPResponse.Source getThemisDataSource() {
        return mThemisResponse == null ? null : mThemisResponse.getSource();
    }

    /** Themis knows it as a network that moves (a train or a bus). */
    public boolean isMovingNetwork() {
        return mThemisResponse != null && mThemisResponse.isMobile();
    }

    public long getThemisQoEUploadSpeed() {
        return mThemisResponse == null ? 0 : mThemisResponse.qoe.getUploadSpeed();
    }

    public long getThemisQoEDownloadSpeed() {
        return mThemisResponse == null ? 0 : mThemisResponse.qoe.getDownloadSpeed();
    }

    public int getThemisQoELatency() {
        return mThemisResponse == null ? 0 : mThemisResponse.qoe.getLatency();
    }

    public int getThemisQoePacketLoss() {
        return mThemisResponse == null ? 0 : mThemisResponse.qoe.getPacketLoss();
    }

    public String stripBssid(String bssid) {
        return StringUtil.stripBssid(bssid);
    }
}
