/*
 * Holds a client-side snapshot of one Wi-Fi network. The package-private constructor copies values
 * from a WiFiNetwork, translating the access type and connection status and deriving the pre-auth
 * command and the remove-allowed flag; the public constructor fills neutral defaults instead.
 * After construction only the Wi-Fi key can change, through setWifiKey. clone copies every field
 * this class declares into a default-constructed instance, while equals and hashCode look only at
 * SSID and BSSID, so a clone with a different key still compares equal.
 */
package com.fendatro.smartconnect.connection;

import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.sollevel.conn.util.NetworkUtil;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.preauth.data.PreAuthAction;
import com.sollevel.util.StringUtil;

public class SMCWiFiNetwork extends SMCNetwork {
    private final static String OPEN = "Open";

    private final static String EAP = "EAP";
    private final static String WEP = "WEP";
    private static final String WPA = "WPA";
    private static final String WPA2 = "WPA2";

    public static final String RTN_OUT_OF_SERVICE = "rtn_out_of_service";
    public static final String RTN_FALSE_POSITIVE_NETWORK = "rtn_false_positive";

    private final static String CAPABILITY_WEP = "WEP";
    private final static String CAPABILITY_PSK = "-PSK-";

    /**
     * Number of bars passed to WifiManager.calculateSignalLevel in getUiSignalLevel, giving a UI
     * level from 0 to 3.
     */
    private final static int UI_SIGNAL_LEVELS = 4;

    private String mAccessType;
    private String mBssid;
    private String mCapabilities;
    private String mCaptchaUrl;
    private String mDirId;
    private String mPreAuthActionCommand;
    private String mSecurity;
    private String mSsid;
    private String mTncMessage;
    private String mWifiKey;

    private boolean mDirectoryNetwork;
    private boolean mIsBlackListedInPreAuth;
    private boolean mIsExclusive;
    private boolean mIsThemisDefinedNetwork;
    private boolean mIsIpassIdentifiedNetwork;
    private boolean mIsThemisFalsePositiveNetwork;
    private boolean mIsThemisTruePositiveNetwork;
    private boolean mRemoveNetworkAllowed;
    private boolean mRequiresAuthentication;
    private boolean mRequiresCredentials;

    /**
     * Defaults to -1 in the public constructor, as do mSignalLevel and mThemisRankingStatus,
     * marking the value as not yet known.
     */
    private int mConfidence;
    private int mConnectionStatus;
    private int mSignalLevel;
    private int mThemisRankingStatus;

    private boolean mIsMovingNetwork;
    /**
     * The four QoE fields are set only by the WiFiNetwork constructor and clone; a
     * default-constructed instance keeps Java's default of 0.
     */
    private long mQoEUploadSpeed;
    private long mQoEDownloadSpeed;
    private int mQoELatency;
    private int mQoePacketLoss;

    //
    // Default constructor
    //
    public SMCWiFiNetwork(){
        super("wifi");

        mAccessType = "";
        mBssid = "";
        mCapabilities = "";
        mCaptchaUrl = "";
        mDirId = "";
        mPreAuthActionCommand = "";
        mSecurity = "";
        mSsid = "";
        mTncMessage = "";
        mWifiKey = "";
        mDirectoryNetwork = false;
        mIsBlackListedInPreAuth = false;
        mIsExclusive = false;
        mIsThemisDefinedNetwork = false;
        mIsIpassIdentifiedNetwork = false;
        mIsThemisFalsePositiveNetwork = false;
        mIsThemisTruePositiveNetwork = false;
        mRemoveNetworkAllowed = false;
        mRequiresAuthentication = false;
        mRequiresCredentials = false;
        mConfidence = -1;
        mConnectionStatus = 0;
        mSignalLevel = -1;
        mThemisRankingStatus = -1;
        mIsMovingNetwork = false;
    }

    //
    //Constructor
    //
    SMCWiFiNetwork(WiFiNetwork network){ // Not exposed to the client
        super("wifi");

        // The access type is stored after mapping through NetworkUtil.getAccessProcedure, and that
        // mapped string is what getUsageType tests by prefix.
        mAccessType = NetworkUtil.getAccessProcedure(network.getAccessType());
        mBssid = network.getBSSID();
        mCapabilities = network.getCapabilities();
        mCaptchaUrl = network.getCaptchaURL();
        // The connection status is kept as the integer code from SMCConnectionUtil, not as the
        // source object's own status value.
        mConnectionStatus = SMCConnectionUtil.getConnectionStatusCode(network.getConnectionStatus());
        mDirId = network.getDirID();
        mPreAuthActionCommand = getPreAuthActionCommand(network);
        mSecurity = network.getSecurity();
        mSsid = network.getSSID();
        mWifiKey = network.getWifiKey();
        mDirectoryNetwork = network.isDirectoryNetwork();
        mIsIpassIdentifiedNetwork = network.isIpassIdentifiedNetwork();
        mIsBlackListedInPreAuth = network.isBlackListedInPreAuth();
        mIsExclusive = network.isExclusive();
        mIsThemisDefinedNetwork = network.isThemisDefinedNetwork();
        mIsThemisFalsePositiveNetwork = network.isThemisFalsePositiveNetwork();
        mIsThemisTruePositiveNetwork = network.isThemisTruePositiveNetwork();
        // Derived once here and cached, so later changes to the source network's SSID or security
        // do not update it.
        mRemoveNetworkAllowed = isRemoveNetworkConfigAllowed(network);
        mRequiresAuthentication = network.requiresAuthentication();
        mRequiresCredentials = network.requiresCredentials();
        mConfidence = network.getConfidence();
        mSignalLevel = network.getSignalLevel();
        mThemisRankingStatus = network.getThemisRankingStatus();
        mTncMessage = network.getTCMsg();
        mIsMovingNetwork = network.isMovingNetwork();
        mQoEUploadSpeed = network.getThemisQoEUploadSpeed();
        mQoEDownloadSpeed = network.getThemisQoEDownloadSpeed();
        mQoELatency = network.getThemisQoELatency();
        mQoePacketLoss = network.getThemisQoePacketLoss();
    }

    /**
     * True only when the source SSID is non-empty and the network is either a directory network or
     * has no security. For example, an open hotspot with an SSID gives true, while a secured
     * non-directory network gives false.
     */
    private boolean isRemoveNetworkConfigAllowed(WiFiNetwork network) {
        // directory networks may be removed even if they have security
        return !StringUtil.isNullOrEmpty(network.mSsid) && (network.isDirectoryNetwork() || !network.hasSecurity());
    }

    /**
     * Returns "stayAssociatedToNetwork" when the pre-auth action's next command matches it
     * ignoring case, and "" when there is no action or the command is anything else. A value such
     * as "STAYASSOCIATEDTONETWORK" is therefore stored in this exact casing.
     */
    private String getPreAuthActionCommand(WiFiNetwork network) {
        String preAuthActionCommand = "";
        PreAuthAction action = network.getPreAuthAction();
        if (action != null && action.execute.nextCommand.equalsIgnoreCase("stayAssociatedToNetwork")) {
            preAuthActionCommand = "stayAssociatedToNetwork";
        }
        return preAuthActionCommand;
    }

    public String getAccessType() {
        return mAccessType;
    }

    public String getBssid(){
        return mBssid;
    }

    public String getCapabilities() {
        return mCapabilities;
    }

    public String getCaptchaUrl() {
        return mCaptchaUrl;
    }

    public int getConfidence() {
        return mConfidence;
    }

    public int getConnectionStatus(){
        return mConnectionStatus;
    }

    public String getSecurity(){
        return mSecurity;
    }

    public int getSignalLevel(){
        return mSignalLevel;
    }

    public String getSsid(){
        return mSsid;
    }

    public String getTncMessage() {
        return mTncMessage;
    }

    /**
     * The only setter in this class, so a key entered later can be attached to an existing
     * snapshot.
     */
    public void setWifiKey(String wifiKey) { mWifiKey = wifiKey; }

    public String getWifiKey() {
        return mWifiKey;
    }

    public boolean isRemoveNetworkAllowed() {
        return mRemoveNetworkAllowed;
    }

    public boolean requiresAuthentication() {
        return mRequiresAuthentication;
    }

    public boolean requiresCredentials() {
        return mRequiresCredentials;
    }

    @Override
    public synchronized SMCWiFiNetwork clone() {
        SMCWiFiNetwork network = new SMCWiFiNetwork();

        network.mSsid = mSsid;
        network.mBssid = mBssid;
        network.mCapabilities = mCapabilities;
        network.mSecurity = mSecurity;
        network.mWifiKey = mWifiKey;
        network.mAccessType = mAccessType;

        network.mSignalLevel = mSignalLevel;
        network.mConfidence = mConfidence;

        network.mDirectoryNetwork = mDirectoryNetwork;
        network.mIsIpassIdentifiedNetwork = mIsIpassIdentifiedNetwork;

        network.mRemoveNetworkAllowed = mRemoveNetworkAllowed;
        network.mRequiresAuthentication = mRequiresAuthentication;
        network.mCaptchaUrl = mCaptchaUrl;
        network.mDirId = mDirId;
        network.mRequiresCredentials = mRequiresCredentials;
        network.mThemisRankingStatus = mThemisRankingStatus;

        network.mIsThemisTruePositiveNetwork = mIsThemisTruePositiveNetwork;
        network.mIsBlackListedInPreAuth = mIsBlackListedInPreAuth;
        network.mIsThemisFalsePositiveNetwork = mIsThemisFalsePositiveNetwork;
        network.mIsThemisDefinedNetwork = mIsThemisDefinedNetwork;

        network.mIsExclusive = mIsExclusive;
        network.mConnectionStatus = mConnectionStatus;
        network.mPreAuthActionCommand = mPreAuthActionCommand;

        network.mTncMessage = mTncMessage;
        network.mIsMovingNetwork = mIsMovingNetwork;
        network.mQoEUploadSpeed = mQoEUploadSpeed;
        network.mQoEDownloadSpeed = mQoEDownloadSpeed;
        network.mQoePacketLoss = mQoePacketLoss;
        network.mQoELatency = mQoELatency;
        return network;
    }

    @Override
    public boolean equals(Object other) {
        // Equality is decided by SSID and BSSID alone. Signal level, security and the flags are
        // ignored.
        if (this == other) {
            return true;
        }
        if (!(other instanceof SMCWiFiNetwork)) {
            return false;
        }
        SMCWiFiNetwork that = (SMCWiFiNetwork) other;
        // TextUtils.equals treats two nulls as equal and otherwise compares content, so two
        // snapshots with the same SSID and BSSID are equal whatever their signal or flags.
        return TextUtils.equals(mSsid, that.mSsid) && TextUtils.equals(mBssid, that.mBssid);
    }


    @Override
    public int hashCode() {
        // Combines the same two fields equals uses, so equal networks always produce equal hash
        // codes.
        return mSsid.hashCode() * mBssid.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder()
                .append(mSsid)
                .append("(")
                .append(mBssid)
                .append("):")
                .append(" sec=").append(mSecurity)
                .append(" lvl=").append(mSignalLevel)
                .append(" cap=").append(mCapabilities);
        // Access type and confidence are appended only for directory networks; for others the
        // string ends after the capabilities.
        if (mDirectoryNetwork) {
            s.append(" acc=").append(mAccessType);
            s.append(" ocn=").append(mConfidence);
        }
        return s.toString();
    }

    public int getUiSignalLevel() {
        // mSignalLevel is passed as the RSSI, and calculateSignalLevel buckets it into 0 to
        // UI_SIGNAL_LEVELS - 1.
        return WifiManager.calculateSignalLevel(mSignalLevel, UI_SIGNAL_LEVELS);
    }

    public boolean isAssessSupported() {
        // True when the network is a directory network, Themis-defined, or flagged by Themis as a
        // false positive.
        return mDirectoryNetwork || mIsThemisDefinedNetwork || mIsThemisFalsePositiveNetwork;
    }

    public boolean isFalsePositiveNetwork() {
        return mIsThemisFalsePositiveNetwork;
    }

    public boolean requiresPsk() {
        boolean isPskRequired;
        // Substring test on the security text: "WPA2-PSK" contains "WPA" and gives true, "Open"
        // gives false, and a null security gives false.
        if (mSecurity != null && (mSecurity.contains(WPA) || mSecurity.contains(WPA2) || mSecurity.contains(WEP))) {
            isPskRequired = true;
        } else {
            isPskRequired = false;
        }
        return isPskRequired;
    }

    public boolean isIpassNetwork() {
        return mIsIpassIdentifiedNetwork;
    }

    /**
     * Returns 0 unless the network is iPass-identified with a non-null access type. Prefixes "GI",
     * "GC" or "CG" give 1, and "FH" or "DS" give 2. For example, an access type beginning "GC"
     * yields 1, and "XY" yields 0.
     */
    public int getUsageType() {
        int usage = 0;
        if (mIsIpassIdentifiedNetwork && mAccessType != null) {
            if (mAccessType.startsWith("GI") || mAccessType.startsWith("GC") || mAccessType.startsWith("CG")) {
                usage = 1;
            } else if (mAccessType.startsWith("FH") || mAccessType.startsWith("DS")) {
                usage = 2;
            }
        }
        return usage;
    }

    public String toCompactString() {
        // Same leading text as toString, without the security, level and capability details.
        return mSsid + "(" + mBssid + "):";
    }

    public boolean isMovingNetwork() {
        return mIsMovingNetwork;
    }

    public long getQoEUploadSpeed() {
        return mQoEUploadSpeed;
    }

    public long getQoEDownloadSpeed() {
        return mQoEDownloadSpeed;
    }

    public int getQoELatency() {
        return mQoELatency;
    }

    public int getQoePacketLoss() {
        return mQoePacketLoss;
    }
}
