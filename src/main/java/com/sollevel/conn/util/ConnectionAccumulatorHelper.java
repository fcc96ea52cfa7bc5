/*
 * Builds and manages the "ConnectionInfo" accumulator tree that records one Wi-Fi connection
 * attempt for logging. A caller gets an accumulator from getAccumulator or makes one, fills it
 * with setConnectionInfo and optionally setINRParams, then hands it over through onConnectingState
 * or onMdsConnectedState. That makes it the active accumulator and registers it with the shared
 * DataAccumulator. Disconnect times are then stamped onto the active accumulator, and onIdleState,
 * onMdsExitState or an AMION_RETRY request write it to disk through DataAccumulator. One lazily
 * created instance holds this state for the process.
 */
package com.sollevel.conn.util;

import android.content.Context;

import com.sollevel.accumulator.DataAccumulator;
import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.accumulator.OMLeafAccumulator;
import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.wlan.OMWifiInfo;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumAppVisibilityDuringConnection;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.data.ApplicationPrefs;
import com.sollevel.data.UserPref;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.util.ConversionUtil;
import com.sollevel.util.StringUtil;
import com.sollevel.util.TimeUtil;

import java.util.Locale;

public class ConnectionAccumulatorHelper {
    private static final String TAG = "ConnectionAccumulatorHelper";
    /**
     * The accumulator registered under "ConnectionInfo". It stays null until setActiveAccumulator
     * runs, and the disconnect setters and serialization all work on it.
     */
    private OMAccumulator mActiveAccumulator = null;
    private DataAccumulator mDataAccumulator = null;
    private Context mContext = null;
    /**
     * Created on the first getInstance call. The Context passed then is the one kept, and later
     * calls ignore their argument.
     */
    private static ConnectionAccumulatorHelper mInstance = null;

    /**
     * Selects what getAccumulator does: AMION_RETRY rotates the active accumulator,
     * MDS_CONNECTION_REQUEST builds a detached one, and the other two values give null.
     */
    public enum AccumulatorState {
        INHERITED_CONNECTION,
        CONNECTION_REQUEST,
        AMION_RETRY,
        MDS_CONNECTION_REQUEST
    }

    private ConnectionAccumulatorHelper(Context context) {
        mDataAccumulator = DataAccumulator.getInstance();
        mContext = context;
    }

    public static ConnectionAccumulatorHelper getInstance(Context context) {
        if (mInstance == null)
            mInstance = new ConnectionAccumulatorHelper(context);
        return mInstance;
    }

    public OMAccumulator getActiveAccumulator() {
        return mActiveAccumulator;
    }

    /**
     * Set if from wifi or from user login parameters
     */
    public void setConnectionInfo(WiFiNetwork wifi, EnumConnectionMode connMode,
            Context context, OMAccumulator accumulator, String baseSessionId) {

        // User name, domain and client id are read through the context argument. The connect mode
        // and Wi-Fi info further down come through the stored mContext instead.
        UserPref up = UserPref.getInstance(context);
        ApplicationPrefs ap = ApplicationPrefs.getInstance(context);
        String userName = up.getUserName();
        String domain = up.getDomain();
        String clientId = ap.getClientID();

        // A non-empty user name gets the domain appended, so user "u1" with domain "d1" becomes
        // "u1@d1". An empty domain leaves the name unchanged.
        if (!StringUtil.isNullOrEmpty(userName) && domain.length() > 0)
            userName += "@"+domain;

        // Three start stamps are recorded: the device-formatted time, TimeUtil's current time
        // string, and epoch milliseconds as a decimal string.
        OMLeafAccumulator deviceLeaf = new OMLeafAccumulator("DeviceTime", TimeUtil.getCurrentDeviceTime());
        accumulator.addLeafAccumulator(deviceLeaf);
        OMLeafAccumulator timeLeaf = new OMLeafAccumulator("ConnectionStartTime", TimeUtil.getCurrentTime());
        accumulator.addLeafAccumulator(timeLeaf);
        OMLeafAccumulator connectionStartTimeMillisLeaf = new OMLeafAccumulator("ConnectionStartMillis", Long.toString(System.currentTimeMillis()));
        accumulator.addLeafAccumulator(connectionStartTimeMillisLeaf);

        // OS_CONN connections carry no baseSessionId leaf, and setConnectReasonParams likewise
        // skips OS_CONN.
        if (connMode != EnumConnectionMode.OS_CONN) {
            OMLeafAccumulator baseSessionIdLeaf = new OMLeafAccumulator("baseSessionId", baseSessionId);
            accumulator.addLeafAccumulator(baseSessionIdLeaf);
        }

        // The domain is appended only to a non-empty user name, so the "cid-<clientId>" fallback
        // applies whenever the user name is empty.
        if( StringUtil.isNullOrEmpty(userName))
        {
            // With client id "123" this gives "cid-123". A null client id gives "cid-null" through
            // String.format.
            userName = String.format("cid-%s", clientId);
        }

        OMLeafAccumulator userIdLeaf = new OMLeafAccumulator("userId", userName);
        accumulator.addLeafAccumulator(userIdLeaf);

        OMLeafAccumulator clientIdLeaf = new OMLeafAccumulator("clientId", clientId);
        accumulator.addLeafAccumulator(clientIdLeaf);

        // This "timestamp" leaf holds the client id timestamp from UserPref, not the connection
        // time.
        OMLeafAccumulator clientIdTimestampLeaf = new OMLeafAccumulator("timestamp", up.getClientIDTimestamp());
        accumulator.addLeafAccumulator(clientIdTimestampLeaf);



        // Records the connection manager's current connect mode through its toString, independent
        // of the connMode argument.
        OMLeafAccumulator eapModeLeaf = new OMLeafAccumulator("Mode", ConnectionManagerSM.getInstance(mContext).getConnectMode().toString());
        accumulator.addLeafAccumulator(eapModeLeaf);

        // Network details go into a nested "NetworkInfo" accumulator, which is attached to the
        // parent only after all its leaves are added.
        OMAccumulator networkInfo = new OMAccumulator("NetworkInfo");
        String clientMACAddress = null;
        OMWifiInfo info = ConnectionManagerSM.getInstance(mContext).getWifiConnectionInfo();
        if (info != null && info.getMacAddress() != null) {
            // Locale.ENGLISH keeps lowercasing independent of the device locale. When no Wi-Fi
            // info or MAC is available, the leaf is still added with a null value.
            clientMACAddress = info.getMacAddress().toLowerCase(Locale.ENGLISH);
        }
        OMLeafAccumulator clientMacAddressLeaf = new OMLeafAccumulator("clientMacAddress", clientMACAddress);
        networkInfo.addLeafAccumulator(clientMacAddressLeaf);

        OMLeafAccumulator orgIdLeaf = new OMLeafAccumulator("directoryId", wifi.getDirID());
        networkInfo.addLeafAccumulator(orgIdLeaf);

        OMLeafAccumulator apNameLeaf = new OMLeafAccumulator("ssid", wifi.mSsid);
        networkInfo.addLeafAccumulator(apNameLeaf);

        String macAddress = null;
        // set macAddress for log response to lowercase
        if (wifi.mBssid != null) {
            macAddress = wifi.mBssid.toLowerCase(Locale.ENGLISH);
        }
        // A null BSSID likewise still produces an accessPointMacAddress leaf, with a null value.
        OMLeafAccumulator accessPointMacAddressLeaf = new OMLeafAccumulator("accessPointMacAddress", macAddress);
        networkInfo.addLeafAccumulator(accessPointMacAddressLeaf);

        // The Android security value passes through WiFiNetwork.android2ipassWifiEncryption, so
        // securityMode holds that mapped form rather than the raw value.
        String maskedSecurity = WiFiNetwork.android2ipassWifiEncryption(wifi.mSecurity);
        OMLeafAccumulator maskedSecurityLeaf = new OMLeafAccumulator("securityMode", maskedSecurity);
        networkInfo.addLeafAccumulator(maskedSecurityLeaf);

        OMLeafAccumulator signalStrengthLeaf = new OMLeafAccumulator("signalStrength", String.valueOf(wifi.mSignalLevel));
        networkInfo.addLeafAccumulator(signalStrengthLeaf);

        // signalStrength holds the raw level, and signalPercentage holds the value ConversionUtil
        // derives from that level read as dBm.
        OMLeafAccumulator signalPercentageLeaf = new OMLeafAccumulator("signalPercentage", String.valueOf(ConversionUtil
                .convertWifiDbmToPercentage(wifi.mSignalLevel)));

        networkInfo.addLeafAccumulator(signalPercentageLeaf);

        // Authentication leaves are written only when the network has a record and is not
        // exclusive.
        if (wifi.mNwRec != null && !wifi.isExclusive()) {
            String authMethod = wifi.mNwRec.getAuthMethod();
            if (authMethod != null && authMethod.length() > 0)
                authMethod = wifi.mNwRec.getAuthMethod();
            String maskedAuthMethod;

            // For EAP-capable networks, accessProcedure is the EAP protocol from
            // getAccessProcedure. Otherwise it repeats the auth method.
            if (wifi.supportsEap()) {
                maskedAuthMethod = getAccessProcedure(wifi);
            } else
                maskedAuthMethod = authMethod;

            // Each of the two leaves is skipped when its value is null or empty. So an EAP network
            // without an EAP config still logs authMethod but no accessProcedure.
            if (!StringUtil.isNullOrEmpty(authMethod)) {
                OMLeafAccumulator authMethodLeaf = new OMLeafAccumulator("authMethod", authMethod);
                networkInfo.addLeafAccumulator(authMethodLeaf);
            }

            if (!StringUtil.isNullOrEmpty(maskedAuthMethod)) {
                OMLeafAccumulator maskedAuthMethodLeaf = new OMLeafAccumulator("accessProcedure", maskedAuthMethod);
                networkInfo.addLeafAccumulator(maskedAuthMethodLeaf);
            }
        }

        accumulator.addAccumulator(networkInfo);

        // Runs last, so connectReason is added after the NetworkInfo child.
        setConnectReasonParams(connMode, accumulator);
    }

    /**
     * Returns the EAP protocol configured for the network, or an empty
     * string if there is none.
     *
     * @param network
     */
    private String getAccessProcedure(WiFiNetwork network) {
        // The empty default makes the caller's isNullOrEmpty check drop the accessProcedure leaf
        // when there is no record or no EAP config.
        String accessProcedure = "";
        if (network.mNwRec != null && network.mNwRec.getEapConfig() != null)
            accessProcedure = network.mNwRec.getEapConfig().getProtocol();
        return accessProcedure;
    }

    /**
     * Set the INR parameters in case of a INR secured network
     *
     * @param network
     */
    public void setINRParams(WiFiNetwork network, OMAccumulator accumulator) {
        // Every INR leaf is added only when the network both requires authentication and reports
        // assess support. Otherwise the accumulator is left untouched.
        if (network.requiresAuthentication() && network.isAssessSupported()) {

            EnumAppVisibilityDuringConnection appVisibility = ConnectionManagerSM.getInstance(
                    mContext).getAppVisibilityDuringConnection();

            OMLeafAccumulator dirConfidenceLeaf = new OMLeafAccumulator("dirConfidence", network
                    .getDirConfidence());
            accumulator.addLeafAccumulator(dirConfidenceLeaf);

            OMLeafAccumulator overallConfidenceLeaf = new OMLeafAccumulator("overallConfidence", network
                    .getOverallConfidence());
            accumulator.addLeafAccumulator(overallConfidenceLeaf);

            OMLeafAccumulator historyAvailabilityLeaf = new OMLeafAccumulator("historyAvailability", network
                    .getHistoryAvailability());
            accumulator.addLeafAccumulator(historyAvailabilityLeaf);

            OMLeafAccumulator hotspotAvailabilityLeaf = new OMLeafAccumulator("hotspotAvailability", network
                    .getHotspotAvailability());
            accumulator.addLeafAccumulator(hotspotAvailabilityLeaf);

            OMLeafAccumulator hotspotListingLeaf = new OMLeafAccumulator("hotspotListing", network
                    .getHotspotListing());
            accumulator.addLeafAccumulator(hotspotListingLeaf);

            String strAppVisibility = "";
            // Only FOREGROUND and BACKGROUND map to a string. Any other visibility leaves
            // strAppVisibility empty, and no appVisibility leaf is written.
            if (appVisibility == EnumAppVisibilityDuringConnection.FOREGROUND) {
                strAppVisibility = "foreground";
            } else if (appVisibility == EnumAppVisibilityDuringConnection.BACKGROUND) {
                strAppVisibility = "background";
            }

            if (!strAppVisibility.isEmpty()) {
                OMLeafAccumulator appVisibilityLeaf = new OMLeafAccumulator("appVisibility", strAppVisibility);
                accumulator.addLeafAccumulator(appVisibilityLeaf);
            }
        }
    }

    /**
     * Maps USER_CONN to "user", FORCED_CONN to "forced" and AUTO_CONN to "auto". Any other non-OS
     * mode, such as UNINITIALIZED, keeps "unknown". OS_CONN adds no leaf at all.
     */
    private void setConnectReasonParams(EnumConnectionMode connMode, OMAccumulator accumulator) {

        String connectReason = "unknown";
        if (connMode != EnumConnectionMode.OS_CONN) {
            if (connMode == EnumConnectionMode.USER_CONN)
                connectReason = "user";
            else if (connMode == EnumConnectionMode.FORCED_CONN)
                connectReason = "forced";
            else if (connMode == EnumConnectionMode.AUTO_CONN)
                connectReason = "auto";
            OMLeafAccumulator connectReasonLeaf = new OMLeafAccumulator("connectReason", connectReason);
            accumulator.addLeafAccumulator(connectReasonLeaf);
        }
    }

    public void setDisconnectStartTime() {
        // Needs an active accumulator set through setActiveAccumulator. Each call appends another
        // start-time leaf.
        OMAccumulator active = mActiveAccumulator;
        OMLeafAccumulator startDisconnect = new OMLeafAccumulator("DisconnectStartTime", TimeUtil.getCurrentTime());
        active.addLeafAccumulator(startDisconnect);
    }

    public void setDisconnectEndTime() {
        OMAccumulator active = mActiveAccumulator;
        // If no DisconnectStartTime was recorded, one is added with the current time just before
        // the end stamp. The start and end pair is therefore present even when
        // setDisconnectStartTime was never called.
        String disconnectStartTime = active.getValue("DisconnectStartTime");

        if (StringUtil.isNullOrEmpty(disconnectStartTime)) {
            OMLeafAccumulator startDisconnect = new OMLeafAccumulator("DisconnectStartTime", TimeUtil.getCurrentTime());
            active.addLeafAccumulator(startDisconnect);
        }

        OMLeafAccumulator endDisconnect = new OMLeafAccumulator("DisconnectEndTime", TimeUtil.getCurrentTime());
        active.addLeafAccumulator(endDisconnect);
        OMLeafAccumulator disconnectEndTimeMillisLeaf = new OMLeafAccumulator("DisconnectEndTimeMillis", Long.toString(System.currentTimeMillis()));
        active.addLeafAccumulator(disconnectEndTimeMillisLeaf);

    }

    public void setActiveAccumulator(OMAccumulator accumulator) {
        mActiveAccumulator = accumulator;
        // Registering under the fixed "ConnectionInfo" key replaces whatever accumulator
        // DataAccumulator held there before.
        mDataAccumulator.replaceAccumulator("ConnectionInfo", mActiveAccumulator);
    }

    private void serializeAccumulator() {
        // Writes the active accumulator to disk through DataAccumulator, using the context stored
        // at construction.
        mDataAccumulator.serializeAccumulator(mContext, mActiveAccumulator);
    }

    public OMAccumulator getAccumulator(AccumulatorState state) {

        Log.i(TAG, new Object[]{"Creating accumulator for ", state});
        OMAccumulator accumulator = null;

        // Serializing comes first. Once setActiveAccumulator runs, the active field points at the
        // new empty accumulator, and that is what would be written instead.
        if (state == AccumulatorState.AMION_RETRY) {
            //---- save the old accumulator to disk ----\\
            serializeAccumulator();

            //---- create a new one ----\\
            setActiveAccumulator(new OMAccumulator("ConnectionInfo"));
            accumulator = this.mActiveAccumulator;
        } else if (state == AccumulatorState.MDS_CONNECTION_REQUEST) {
            // The MDS accumulator is returned without becoming active or being registered.
            // onMdsConnectedState does both later.
            accumulator = new OMAccumulator("ConnectionInfo");
        } else {
            // INHERITED_CONNECTION and CONNECTION_REQUEST get null, so callers in those states
            // must supply their own accumulator.
            accumulator = null;
        }
        return accumulator;
    }

    /**
     * Leaving for idle persists the active accumulator, as onMdsExitState does for the MDS flow.
     */
    public void onIdleState() {
        serializeAccumulator();
    }

    /**
     * Activation happens here, so disconnect stamps and later serialization target this
     * accumulator.
     */
    public void onConnectingState(OMAccumulator accumulator) {
        setActiveAccumulator(accumulator);
    }

    public void onMdsConnectedState(OMAccumulator accumulator) {
        setActiveAccumulator(accumulator);
    }

    public void onMdsExitState() {
        serializeAccumulator();
    }
}
