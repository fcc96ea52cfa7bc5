// STAND-IN for the third-party hotspot-login SDK, which cannot be had: only the members that
// com.cytaren.ds.OMDSHotspot calls, written from those calls. It gives the registration strings
// (a uuid from the device id, a random session key, a signature over licence and uuid made with
// that key) and logs in to no gateway. The licence string is only carried, never granted on.
package com.devicescape.hotspot.core;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.util.Base64;
import android.util.Log;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Hotspot {

    public static class DeviceIdentifiers {
        public String operatorName;
        public String deviceId;
    }

    public static class CoreConfiguration {
        public int logUploadMode;
        public int maxGreyShade;
    }

    private static final String TAG = "HotspotSdkStandIn";
    private final String mLicence;
    private final String mUuid;
    private final byte[] mKey = new byte[16];
    private final List<InetAddress> mDnsServers = new ArrayList<InetAddress>();
    private int mRegistration;
    private long mSequence;

    public Hotspot(Context context, String licence, DeviceIdentifiers ids, CoreConfiguration config, String servers,
            boolean debug) {
        mLicence = licence.replace("-", "");
        mUuid = UUID.nameUUIDFromBytes(ids.deviceId.getBytes(StandardCharsets.UTF_8)).toString();
        new SecureRandom().nextBytes(mKey);
    }

    public String hotspotUuid() {
        return mUuid;
    }

    /** The session key, Base64 with line breaks. */
    public String hotspotKeyStr() {
        return Base64.encodeToString(mKey, Base64.DEFAULT);
    }

    /** HMAC-SHA256 of "licence without dashes|uuid" under the session key, in hex. */
    public String hotspotGetSig() {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(mKey, "HmacSHA256"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal((mLicence + "|" + mUuid).getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** No provider network is enabled: the licence grants none. */
    public boolean hotspotEasywifiNetworkEnable(int providerId, boolean enable) {
        return false;
    }

    public boolean hotspotSetDnsServers(List<InetAddress> dnsList) {
        mDnsServers.clear();
        mDnsServers.addAll(dnsList);
        return true;
    }

    public void hotspotSetRegistration(Context context, int errorCode) {
        mRegistration = errorCode;
    }

    /** Counts the attempt; no gateway login is made. */
    public void hotspotLogin(WifiInfo wifiInfo) {
        mSequence++;
        hotspotLog(TAG, "no login for " + wifiInfo.getSSID() + " (registration " + mRegistration + ")");
    }

    public void hotspotDisconnect(boolean forget) {
    }

    public long hotspotGetSequence() {
        return mSequence;
    }

    /** No terms and conditions are known. */
    public String hotspotGetTC(byte[] ssid, String bssid) {
        return null;
    }

    public boolean hotspotAcceptTC(byte[] ssid, String bssid) {
        return false;
    }

    public void hotspotUploadLogs() {
    }

    public static void hotspotLog(String label, String msg) {
        Log.d(TAG, label + ": " + msg);
    }
}
