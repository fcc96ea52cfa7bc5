package com.sollevel.conn.wlan;

import android.content.Context;
import android.net.wifi.WifiConfiguration;

import com.cytaren.networkassess.NetworkAssessParams;
import com.sollevel.auth.AuthNetworkRecord;
import com.sollevel.auth.devicescape.IDSAuthenticator;
import com.sollevel.conn.AuthenticatorFactory;
import com.sollevel.conn.BaseNetwork;
import com.sollevel.conn.util.NetworkUtil;
import com.sollevel.constants.EnumAuthenticationMethod;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.constants.EnumOMNetworkType;
import com.sollevel.data.IpassNwListStore;
import com.sollevel.data.IpassNwRecord;
import com.sollevel.data.IpassNwRecordList;
import com.sollevel.networksvc.NetworkAssessHelper;
import com.sollevel.preauth.data.PreAuthAction;
import com.sollevel.themis.ThemisAPResponse;
import com.sollevel.themis.ThemisNetworksResponse;
import com.sollevel.util.StringUtil;

/**
 * One Wi-Fi access point as the SDK sees it: SSID, BSSID, security and signal.
 */
public class WiFiNetwork extends BaseNetwork {

    public String mSsid;
    private String mCaptchaUrl;
    public String mBssid;
    public String mStrippedBssid;
    public String mSecurity;
    public int mSignalLevel;
    /** The scan's capabilities text, e.g. "[WPA2-PSK-CCMP][ESS]". */
    public String mCapabilities;
    public boolean mHiddenSsid;
    /** The channel frequency in MHz from the scan, 0 when unknown. */
    public int mFrequency;
    /** The directory record of the network; null for a network the profile does not know. */
    public IpassNwRecord mNwRec;
    /** The context the directory record was loaded with. */
    private Context mContext;

    private String mWifiKey;
    private EnumConnectionStatus mConnectionStatus = EnumConnectionStatus.UNINITIALIZED;
    private NetworkAssessParams mAssessmentParams;
    private boolean mBlackListedInPreAuth;
    private boolean mRoamingAlertShown;
    private boolean mUserProbeEnabled;
    private int mAuthRecordIndex;

    public WiFiNetwork() {
    }

    public String getSSID() {
        return mSsid;
    }

    public String getBSSID() {
        return mBssid;
    }

    @Override
    public EnumOMNetworkType getNetworkType() {
        return EnumOMNetworkType.WIFI;
    }

    /** The SSID without the quotes the OS puts around it; "" for null. */
    public static String stripSsidQuotes(String ssid) {
        if (ssid == null)
            return "";
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\""))
            return ssid.substring(1, ssid.length() - 1);
        return ssid;
    }

    /** The security of an OS configuration: "Open", "WEP", "WPA" or "EAP". */
    @SuppressWarnings("deprecation")
    public static String getWifiConfigurationSecurity(WifiConfiguration config) {
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X))
            return "EAP";
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK))
            return "WPA";
        if (config.wepKeys != null && config.wepKeys[0] != null)
            return "WEP";
        return "Open";
    }

    /** The security named in the SDK's terms, from a scan's capabilities or a security name. */
    public static String android2ipassWifiEncryption(String security) {
        if (security == null)
            return "Open";
        String s = security.toUpperCase(java.util.Locale.US);
        if (s.contains("EAP") || s.contains("802.1X"))
            return "EAP";
        if (s.contains("WPA") || s.contains("PSK") || s.contains("SAE"))
            return "WPA";
        if (s.contains("WEP"))
            return "WEP";
        return "Open";
    }

    public boolean ssidDefined() {
        return mSsid != null && mSsid.length() > 0;
    }

    public boolean hasSecurity() {
        return !"Open".equals(android2ipassWifiEncryption(mSecurity));
    }

    /** A network joined with a pre-shared key (WEP or WPA personal). */
    public boolean requiresPsk() {
        return hasSecurity() && !supportsEap();
    }

    public boolean supportsEap() {
        return "EAP".equals(android2ipassWifiEncryption(mSecurity));
    }

    public String getWifiKey() {
        return mWifiKey;
    }

    public void setPassword(String key) {
        mWifiKey = key;
    }

    public EnumConnectionStatus getConnectionStatus() {
        return mConnectionStatus;
    }

    public void setConnectionStatus(EnumConnectionStatus status) {
        mConnectionStatus = status;
    }

    public NetworkAssessParams getAssessmentParams() {
        return mAssessmentParams;
    }

    public void setAssessmentParams(NetworkAssessParams params) {
        mAssessmentParams = params;
    }

    /** How the network is logged in to, from its directory record; Unknown without one. */
    public EnumAuthenticationMethod getAccessType() {
        return mNwRec != null ? NetworkUtil.getAccessType(mNwRec.getAuthMethod()) : EnumAuthenticationMethod.Unknown;
    }

    /** A network of the profile's directory. */
    public boolean isIpassIdentifiedNetwork() {
        return mNwRec != null;
    }

    public boolean requiresAuthentication() {
        return getAccessType() != EnumAuthenticationMethod.Unknown;
    }

    /** The SDK may remove the OS configuration of a directory network it set up. */
    public boolean removeConfig() {
        return isIpassIdentifiedNetwork();
    }

    /** Looks the network's directory record up. */
    public void loadDirectoryRecord(Context context) {
        mContext = context;
        IpassNwRecordList list = IpassNwListStore.getInstance(context).getNetworkRecord(mSsid,
                android2ipassWifiEncryption(mSecurity));
        mNwRec = list != null && !list.isEmpty() ? list.get(0) : null;
    }

    public String getDirID() {
        return mNwRec != null ? mNwRec.getDirId() : null;
    }

    public boolean isExclusive() {
        return mNwRec != null && mNwRec.isExclusive();
    }

    public boolean isAssessSupported() {
        return isIpassIdentifiedNetwork();
    }

    public boolean isFalsePostiveNetwork() {
        return isThemisFalsePositiveNetwork();
    }

    public boolean isBlackListedInPreAuth() {
        return mBlackListedInPreAuth;
    }

    public void setBlackListedInPreAuth(boolean blackListed) {
        mBlackListedInPreAuth = blackListed;
    }

    public boolean isRoamingAlertShown() {
        return mRoamingAlertShown;
    }

    public void setRoamingAlertShown(boolean shown) {
        mRoamingAlertShown = shown;
    }

    public boolean isUserProbeEnabled() {
        return mUserProbeEnabled;
    }

    public void setUserProbeEnabled(boolean enabled) {
        mUserProbeEnabled = enabled;
    }

    public double getFrequency() {
        return mFrequency;
    }

    /** The auth records come with the directory record; the iteration starts again at the first. */
    public void resetAuthRecordIteration() {
        mAuthRecordIndex = 0;
    }

    public AuthNetworkRecord getCurrentAuthRecord() {
        return mNwRec != null ? mNwRec.getAuthRecord(mAuthRecordIndex) : null;
    }

    public void setBssid(String bssid) {
        mBssid = bssid;
        mStrippedBssid = StringUtil.stripBssid(bssid);
    }

    public void setSignal(int signal) {
        mSignalLevel = signal;
    }

    public boolean isSsidSame(WiFiNetwork other) {
        return other != null && mSsid != null && mSsid.equals(other.mSsid);
    }

    public String getDirConfidence() {
        return mAssessmentParams != null ? String.valueOf(mAssessmentParams.dirConfidenceLevel) : "";
    }

    public String getOverallConfidence() {
        return mConfidence > 0 ? String.valueOf(mConfidence) : "";
    }

    public String getHistoryAvailability() {
        return mAssessmentParams != null ? String.valueOf(mAssessmentParams.clientHistory.connectionHistoryCount) : "";
    }

    public String getHotspotAvailability() {
        return "";
    }

    public String getHotspotListing() {
        return mNwRec != null ? "1" : "0";
    }

    @Override
    public String toString() {
        return String.format("ssid=%s bssid=%s security=%s signal=%d status=%s", mSsid, mBssid, mSecurity,
                mSignalLevel, mConnectionStatus);
    }

    // Themis rating of the network: ranking status -1 (or 100) not rated, 1 being rated, 2 rated.
    private int mThemisRankingStatus = -1;
    private ThemisAPResponse mThemisResponse;
    private boolean mIsThemisFalsePositiveNetwork;
    private boolean mDirParamsAssessed;
    private NetworkAssessHelper.AssessmentSource mAssessmentSource;
    /** The assessed confidence (NetworkAssessHandler); 0 until assessed. */
    private int mConfidence;

    public void setAssessmentSource(NetworkAssessHelper.AssessmentSource source) {
        mAssessmentSource = source;
    }

    public void setConfidence(int confidence) {
        mConfidence = confidence;
    }

    public boolean isDirParamsAssessed() {
        return mDirParamsAssessed;
    }

    /** False makes the next assessment read the directory parameters (Themis) again. */
    public void setDirParamsAssessed(boolean assessed) {
        mDirParamsAssessed = assessed;
    }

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

    public String getSecurity() {
        return mSecurity;
    }

    public String getCapabilities() {
        return mCapabilities;
    }

    public int getSignalLevel() {
        return mSignalLevel;
    }

    /** A network whose record came from the profile's directory. */
    public boolean isDirectoryNetwork() {
        return mNwRec != null && mNwRec.getSource() == IpassNwRecord.Source.DIRECTORY;
    }

    /** A network Themis rates as the service's, on which connecting did not fail. */
    public boolean isThemisTruePositiveNetwork() {
        return isThemisDefinedNetwork() && !isThemisFalsePositiveNetwork();
    }

    /** The login needs the user's credentials. */
    public boolean requiresCredentials() {
        return requiresAuthentication();
    }

    public int getConfidence() {
        return mConfidence;
    }

    /** The captcha page of a gateway login that asks for one. */
    public String getCaptchaURL() {
        return mCaptchaUrl;
    }

    public void setCaptchaURL(String url) {
        mCaptchaUrl = url;
    }

    /** The terms and conditions a Devicescape network asks to accept, from its authenticator; null for any other. */
    public String getTCMsg() {
        if (getAccessType() != EnumAuthenticationMethod.DS)
            return null;
        return ((IDSAuthenticator) AuthenticatorFactory.getAuthenticator(EnumAuthenticationMethod.DS, mContext)).getNetworkTC(this);
    }

    /** The pre-authentication check's instruction; no check gives one in this build. */
    public PreAuthAction getPreAuthAction() {
        return null;
    }
}
