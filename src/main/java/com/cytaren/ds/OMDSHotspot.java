/*
 * Wraps the Devicescape Hotspot SDK behind one device-level facade: construction runs HotspotInit,
 * which loads or generates a persisted device id, builds the SDK Hotspot object and sets a static
 * init flag. Most other instance methods delegate straight to that Hotspot, so they assume
 * initialization succeeded. The *Encoded getters URL-encode the locale, model, country and other
 * values captured during init. All logging goes through HotspotLog, which writes to the Android
 * log and also forwards to the SDK's own log.
 */
package com.cytaren.ds;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.devicescape.hotspot.core.CoreUtils;
import com.devicescape.hotspot.core.Hotspot;
import com.devicescape.hotspot.core.HotspotSessionReporter;
import com.devicescape.hotspot.core.SSID;
import com.cytaren.proguard.NonObfuscateable;
import com.sollevel.data.DsPref;
import com.sollevel.util.StringUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class OMDSHotspot implements NonObfuscateable {

    /**
     * Provider id passed to the SDK when enabling its easy-wifi network.
     */
    private static final int PROVIDER_ID = 101268;
    public static final String mLicence = "00000000-00000000-00000000-00000000";
    public static String deviceId;
    private static final String TAG = "OM.DS.OMDSHotspot";
    public Hotspot mDSHotspot;
    private static Context mContext;
    /**
     * Static, so one flag is shared by every instance; HotspotInit builds the SDK object only
     * while it is false.
     */
    private static boolean mDSInitDone = false;
    /**
     * Public static lock around initialization, so any code synchronizing on it also excludes a
     * concurrent init.
     */
    public static Object mSyncObj = new Object();
    private static String USER_AGENT = null;
    public static String mModel; // Build.MODEL
    public static String mLocaleStr; // Locale.getDefault()
    public String mCountryCode; // Locale.getDefault().getCountry()
    public String mLicenseStripped;
    private String mEmail;
    private String mPassword;
    /*
     * Error codes returned from the DS APIs.
     */
    public static final int DS_ACCOUNT_EXISTS = 0;
    /**
     * Result codes group by range: 50-54 are connect successes, 90-106 are login progress or
     * missing input, 150-154 are registration states, and 255 is the generic error returned by
     * hotspotLogin and hotspotDisconnect.
     */
    public static final int DS_ACCOUNT_INVALID_PASSWORD = 0xCC;
    public static final int DS_ACCOUNT_DOES_NOT_EXIST = 0x1A3;
    public static final int DS_CONNECT_OK = 50;
    public static final int DS_CONNECT_OK_NOTICE = 51;
    public static final int DS_CONNECT_OK_NO_LOGIN = 52;
    public static final int DS_CONNECT_OK_NO_LOGIN_NOTICE = 53;
    public static final int DS_CONNECT_NOTICE = 54;

    public static final int DS_LOGOUT_OK = 20;
    public static final int DS_CONNECT_LOGIN_STARTED = 90;
    public static final int DS_CONNECT_LOGIN_FAILED = 100;
    public static final int DS_CONNECT_NO_CREDENTIALS = 102;
    public static final int DS_CONNECT_NEED_USERNAME = 103;
    public static final int DS_CONNECT_NEED_PASSWORD = 104;
    public static final int DS_CONNECT_NEED_BOTH = 105;
    public static final int DS_CONNECT_NEED_TC_ACCEPT = 106;

    /* this is to indicate that registration is done or not */
    public static final int DS_CONNECT_REG_COMPLETE = 150;
    public static final int DS_CONNECT_REG_PENDING = 151;
    public static final int DS_CONNECT_REG_UNKNOWN = 153;
    public static final int DS_CONNECT_REG_ERROR = 152;
    public static final int DS_CONNECT_REG_PENDING_ALREADY_REG = 154;
    public static final int DS_CONNECT_ERROR = 255;
    /**
     * An ANDROID_ID equal to this value is treated like a missing one and replaced with a random
     * id.
     */
    private static final String BAD_ANDROID_ID = "9774d56d682e549c";

    public OMDSHotspot(Context context) {
        HotspotInit(context);
    }

    /*
     * Reinitialize the hotspot
     */
    public void reinitHotspot(Context context) {
        // Clearing the shared flag first is what lets HotspotInit rebuild the SDK object instead
        // of logging that it is already initialized.
        mDSInitDone = false;
        HotspotInit(context);
    }

    private void HotspotInit(Context context) {
        synchronized (mSyncObj) {

            // Context, stripped licence, locale, model and country are refreshed on every call,
            // even when the SDK object already exists.
            mContext = context;
            // Removes every dash; hotspotTypeStr and hotspotTypeStrEncoded return this form.
            mLicenseStripped = mLicence.replaceAll("-", "");

            Locale l = Locale.getDefault();
            mLocaleStr = (l != null) ? l.toString() : null;
            mModel = Build.MODEL;
            mCountryCode = l.getCountry();

            if (!mDSInitDone) {
                String operatorName = null;
                try {
                    // A stored id is reused so the device keeps the same identity across restarts;
                    // exceptions here are swallowed and leave deviceId as it was.
                    deviceId = DsPref.getPrefDeviceId(mContext);
                    /* if DS preference doesnt contain deviceid, generate and store it */
                    if (deviceId == null) {
                        Log.i(TAG, "Device id is null so generating it");
                        // A fresh id means any earlier registration no longer applies, so the
                        // registered flag is reset before the new id is saved.
                        DsPref.getInstance(context).setDsRegistered(false);
                        deviceId = getAndroidId(context);
                        DsPref.setPrefDeviceId(mContext, deviceId);
                    }
                } catch (Exception ex) {
                }

                if (deviceId != null) {
                    try {
                        com.sollevel.util.Log.i(TAG, new Object[] { "Deviceid :", deviceId });

                        Hotspot.DeviceIdentifiers ids = new Hotspot.DeviceIdentifiers();

                        // operatorName is never assigned above, so the SDK always receives null
                        // here.
                        ids.operatorName = operatorName;
                        ids.deviceId = deviceId;

                        String serverDomain = "hotspot-api.example";
                        String wsapiServer = "hotspot-api.example";
                        String lockerDomain = "hotspot-dns.example";
                        String curationDomain = "hotspot-curation.example";

                        // Five pipe-separated fields: the scheme first, then the server, WS API,
                        // locker and curation hosts in that order.
                        String servers = "https" + "|" + serverDomain + "|" + wsapiServer + "|"
                                + lockerDomain + "|" + curationDomain;
                        // client configuration: log upload mode and max grey shade
                        Hotspot.CoreConfiguration config = new Hotspot.CoreConfiguration();
                        config.logUploadMode = 1;
                        config.maxGreyShade = 14;

                        // The flag is set only after the constructor returns; if it throws, the
                        // catch below leaves the flag false so a later reinitHotspot can retry.
                        mDSHotspot = new Hotspot(context, mLicence, ids, config, servers, false);
                        mDSInitDone = true;
                        HotspotLog.i(TAG, "deviceId: " + deviceId);
                    } catch (Exception ex) {
                        mDSInitDone = false;
                        Log.e(TAG, ex.getMessage());
                    }

                } else {
                    mDSInitDone = false;
                    HotspotLog.e(TAG, "Cannot proceed: no deviceId");
                }
            } else {
                HotspotLog.e(TAG, "Hotspot is already initialized");
            }
        }

    }

    public boolean isHotSpotInitialized() {
        return mDSInitDone;
    }

    private String getAndroidId(Context context) {
        String android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // Replacement happens only above API level 8; the random UUID minus its four dashes gives
        // a 32-character hex id.
        if (Build.VERSION.SDK_INT > 8 && (StringUtil.isNullOrEmpty(android_id)
                || android_id.equalsIgnoreCase(BAD_ANDROID_ID))) {
            android_id = UUID.randomUUID().toString().replace("-", "");
        }

        return android_id;
    }

    public String hotspotUuid() {
        return mDSHotspot.hotspotUuid();
    }

    /*
     * check if the phone is running on a 64 bit version of Android or not
     */
    public boolean is64Bit() {
        // SUPPORTED_64_BIT_ABIS exists only from Lollipop, so older devices report false; an entry
        // such as "arm64-v8a" returns true at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (String abi : Build.SUPPORTED_64_BIT_ABIS) {
                if (abi.contains("64")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Marks the device registration as complete in the DS SDK.
     */
    public void hotspotSetDSRegistered() {
        // Sends the registration-complete code through the same path the SDK uses for other
        // registration states.
        int errorCode = DS_CONNECT_REG_COMPLETE;
        hotspotSetRegistration(errorCode);
    }

    public String hotspotGetSig() {
        return mDSHotspot.hotspotGetSig();
    }

    private boolean hotspotEasywifiNetworkEnable() {
        return mDSHotspot.hotspotEasywifiNetworkEnable(PROVIDER_ID, false);
    }

    /*
     * Sets the DNS servers used by the DS SDK for lookups.
     */
    public boolean hotspotSetDnsServers(List<InetAddress> dnsList) {
        return mDSHotspot.hotspotSetDnsServers(dnsList);
    }

    public String hotspotPlainKeyStr() {
        return null;
    }

    public String hotspotTypeStr() {
        return mLicenseStripped;
    }

    public String hotspotCountryCode() {
        return mCountryCode;
    }

    public String hotspotLocaleEncoded() {
        String localeStr = null;
        try {
            // URLEncoder turns spaces into "+" and escapes reserved characters, e.g. a model
            // "Pixel 7" becomes "Pixel+7"; a null field makes encode throw, which is caught, so
            // these getters return null.
            localeStr = URLEncoder.encode(mLocaleStr, "UTF-8");
        } catch (Exception ex) {

        }
        return localeStr;
    }

    public String hotspotUuidEncoded() {
        String uuidStr = null;
        try {
            uuidStr = URLEncoder.encode(hotspotUuid(), "UTF-8");
        } catch (Exception ex) {

        }
        return uuidStr;
    }

    public String hotspotSigEncoded() {
        String sigStr = null;
        try {
            sigStr = hotspotGetSig();
        } catch (Exception ex) {

        }
        return sigStr;
    }

    public String hotspotKeyStrEncoded() {
        return null;
    }

    public String hotspotEncKeyStrEncoded() {
        String keyStr = null;
        try {
            keyStr = hotspotEncKeyStr();
            // Newlines are removed before encoding, otherwise each would become "%0A" in the
            // result; if the key is null the exception leaves keyStr null.
            keyStr = keyStr.replaceAll("\n", "");
            keyStr = URLEncoder.encode(keyStr, "UTF-8");
        } catch (Exception ex) {

        }
        return keyStr;
    }

    public String hotspotTypeStrEncoded() {
        String license = null;
        try {
            license = URLEncoder.encode(mLicenseStripped, "UTF-8");
        } catch (Exception ex) {

        }
        return license;
    }

    public String hotspotModelEncoded() {
        String model = null;
        try {
            model = URLEncoder.encode(mModel, "UTF-8");
        } catch (Exception ex) {

        }
        return model;
    }

    public String hotspotCountryCodeEncoded() {
        String countryCode = null;
        try {
            countryCode = URLEncoder.encode(mCountryCode, "UTF-8");
        } catch (Exception ex) {

        }
        return countryCode;
    }

    public String hotspotEncKeyStr() {
        String encryptedKeyStr = mDSHotspot.hotspotKeyStr();
        return encryptedKeyStr;
    }

    private void hotspotSetRegistration(int errorCode) {
        mDSHotspot.hotspotSetRegistration(mContext, errorCode);
    }

    public int hotspotLogin(WifiManager mWifiManager) {

        // 255 equals DS_CONNECT_ERROR and is returned when there is no connection info or the SSID
        // or BSSID is null.
        int result = 255;
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            HotspotLog.e(TAG, "hotspotLogin: getConnectionInfo returned null");

        } else if (wifiInfo.getSSID() == null || wifiInfo.getBSSID() == null) {
            hotspotLog("HotspotService", "Not doing login for null ssid or bssid");
        } else {

            HotspotLog.i(TAG, "Calling hotspotLogin");
            SSID ssid = new SSID(wifiInfo);
            CoreUtils.stripBssid(wifiInfo.getBSSID());
            // The login call's outcome is not inspected; reaching this branch alone yields 50, the
            // DS_CONNECT_OK value.
            mDSHotspot.hotspotLogin(wifiInfo);
            hotspotLog("OMDSHotspot Hotpotlogin called for ", "SSID=<" + ssid.getString() + ">");
            result = 50;
        }

        return result;

    }

    public int hotspotDisconnect() {
        int ret = DS_CONNECT_ERROR;
        try {
            // If the disconnect throws, the session-ended report below is skipped and the method
            // returns DS_CONNECT_ERROR.
            mDSHotspot.hotspotDisconnect(false);
            // The session is reported as ended only after the SDK disconnect returns without an
            // exception.
            HotspotSessionReporter SessionReporter = new HotspotSessionReporter(mContext, true);
            SessionReporter.sessionEnded();
            ret = DS_LOGOUT_OK;
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
        return ret;
    }

    public long hotspotGetSequence() {
        return mDSHotspot.hotspotGetSequence();
    }

    public String hotspotGetTC(byte[] ssidBytes, String bssid) {
        return mDSHotspot.hotspotGetTC(ssidBytes, bssid);
    }

    public boolean hotspotAcceptTC(byte[] ssidBytes, String bssid) {
        return mDSHotspot.hotspotAcceptTC(ssidBytes, bssid);
    }

    public boolean _acceptTC(SSID ssid) {
        boolean success = hotspotAcceptTC(ssid.getBytes(), ssid.getBssid());
        if (success) {
            hotspotLog(TAG, "acceptTC succeeded");
        }
        return success;
    }

    public void hotspotUploadLogs() {
        try {
            mDSHotspot.hotspotUploadLogs();
        } catch (Exception ex) {

        }
    }

    public static void hotspotLog(String label, String message) {
        HotspotLog.i(label, message);
    }

    public static class HotspotLog {

        public static void i(String tag, String msg) {
            log(Log.INFO, tag, msg);
        }

        public static void e(String tag, String msg) {
            log(Log.ERROR, tag, msg);
        }

        /**
         * Static and synchronized, so log calls from different threads are written one at a time
         * in both sinks.
         */
        public static synchronized void log(int priority, String label, String msg) {
            long theTime = System.currentTimeMillis();
            // Appends "@" and the current epoch milliseconds to the tag, so each Android log line
            // carries its own timestamp.
            Log.println(priority, label + "@" + theTime, msg);

            // also log to ds sdk
            Hotspot.hotspotLog(label, msg);
        }

    }

    /**
     * Prints the full stack trace into a string so it travels as a single message through
     * hotspotLog and reaches the SDK log too.
     */
    public static void hotspotLogStackTrace(String label, Exception e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        hotspotLog(label, "Trace: " + sw.toString());
    }

    public static void hotspotLogStackTrace(String label, Throwable t) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        hotspotLog(label, "Trace: " + sw.toString());
    }

}
