/*
 * Translates the internal connection-layer enums and error numbers into the integer codes of
 * SMCStatusCode, and back for connection mode. Each method is a stateless switch: connection
 * status enum to status code, internal error number to public error code, scan update type to scan
 * update code, and connection mode in both directions. Two predicates and a name lookup then read
 * the resulting ints. Inputs without a case fall back to a default (UNKNOWN_ERROR, -1,
 * UNINITIALIZED or an empty name) rather than throwing, while a null enum argument throws
 * NullPointerException from its switch.
 */
package com.fendatro.smartconnect.connection;

import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.events.OMAvailableNetworksEvent;

/**
 * Every method is static and keeps no state, so there is nothing to create or share between calls.
 */
class SMCConnectionUtil
{    
    /**
     * Several internal states collapse into one public code, so the mapping cannot be reversed:
     * CONNECTING and LINK_CONNECTING both give ASSOCIATING (101), and the four pre-auth and login
     * states all give LOGGING_IN (108).
     */
    public static int getConnectionStatusCode(EnumConnectionStatus connectionStatus)
    {
        int connectionStatusCode;
        switch(connectionStatus)
        {
            case DISCONNECTED:
                connectionStatusCode = SMCStatusCode.ConnectionStatusCode.DISCONNECTED;
                break;
            case CONNECTED_WALLED:
                connectionStatusCode = SMCStatusCode.ConnectionStatusCode.WALLED_GARDEN;
                break;
            case CONNECTING:
            case LINK_CONNECTING:
                connectionStatusCode = SMCStatusCode.ConnectionStatusCode.ASSOCIATING;
                break;
            case LINK_CONNECTED:
                connectionStatusCode = SMCStatusCode.ConnectionStatusCode.ASSOCIATED;
                break;
            case RECEIVED_IP:
                connectionStatusCode = SMCStatusCode.ConnectionStatusCode.ACQUIRED_IP;
                break;
            case OBTAINING_IP:
                connectionStatusCode = SMCStatusCode.ConnectionStatusCode.ACQUIRING_IP;
                break;
            case CHECKING_CONNECTVITY:
                connectionStatusCode = SMCStatusCode.ConnectionStatusCode.CHECKING_INTERNET;    
                break;
            // AMION_FAILED is reported to callers as INTERNET_NOT_AVAILABLE (106).
            case AMION_FAILED:
                connectionStatusCode = SMCStatusCode.ConnectionStatusCode.INTERNET_NOT_AVAILABLE;
                break;
            case PRE_AUTH:    
            case PRE_AUTH_RESULT_ACTION:
            case AUTHENTICATING:
            case LOGGING_IN:
                connectionStatusCode = SMCStatusCode.ConnectionStatusCode.LOGGING_IN;
                break;
            case LOGIN_SUCCESS:
                connectionStatusCode = SMCStatusCode.ConnectionStatusCode.LOGIN_SUCCESS;
                break;
            case LOGOUT_COMPLETED:
                connectionStatusCode = SMCStatusCode.ConnectionStatusCode.LOGOFF;
                break;
            case CONNECTED:
                connectionStatusCode = SMCStatusCode.ConnectionStatusCode.CONNECTED;
                break;
            case DISCONNECTING:
                connectionStatusCode = SMCStatusCode.ConnectionStatusCode.DISCONNECTING;
                break;
            case PRE_AMION:
                connectionStatusCode = SMCStatusCode.ConnectionStatusCode.PRE_AMION;
                break;
            case CAPTCHA_PENDING:
                connectionStatusCode = SMCStatusCode.ConnectionStatusCode.CAPTCHA_PENDING;
                break;
            case CAPTCHA_SUCCESS:
                connectionStatusCode = SMCStatusCode.ConnectionStatusCode.CAPTCHA_SUCCESS;
                break;
            case CAPTCHA_CLOSE_LOGIN_FAILED:
                connectionStatusCode = SMCStatusCode.ConnectionStatusCode.CAPTCHA_CLOSE_LOGIN_FAILED;
                break;
            case CAPTCHA_GATEWAY_REJECTED:
                connectionStatusCode = SMCStatusCode.ConnectionStatusCode.CAPTCHA_GATEWAY_REJECTED;
                break;
            case CAPTCHA_FAILED:
                connectionStatusCode = SMCStatusCode.ConnectionStatusCode.CAPTCHA_FAILED;
                break;
            case CAPTCHA_TIMEOUT:
                connectionStatusCode = SMCStatusCode.ConnectionStatusCode.CAPTCHA_TIMEOUT;
                break;
            case WIFI_KEY_REQUIRED:
                connectionStatusCode = SMCStatusCode.ConnectionStatusCode.WIFI_KEY_REQUIRED;
                break;
            case WIFI_KEY_INVALID:
                connectionStatusCode = SMCStatusCode.ConnectionStatusCode.WIFI_KEY_INVALID;
                break;
            // Failures at association, IP configuration and login all surface as the single
            // CONNECTION_FAILED (121); getDetailedErrorCode recovers a finer cause from the
            // separate internal error number.
            case ASSOCIATION_FAILED:
            case IP_CONFIG_FAILED:
            case LOGIN_FAILED:
                connectionStatusCode = SMCStatusCode.ConnectionStatusCode.CONNECTION_FAILED;
                break;
            case PERIODIC_SERVICE_CHECK:
                connectionStatusCode = SMCStatusCode.ConnectionStatusCode.PERIODIC_SERVICE_CHECK;
                break;
            case NEED_NETWORK_TC_ACCEPT:
                connectionStatusCode = SMCStatusCode.ConnectionStatusCode.TC_ACCEPTANCE_REQUIRED;
                break;
            // Any enum value without its own case above becomes UNKNOWN_ERROR (-1) instead of
            // failing.
            default:
                connectionStatusCode = SMCStatusCode.ConnectionStatusCode.UNKNOWN_ERROR;
                break;
                
        }
        return connectionStatusCode;
    }
    
    
    // Maps the internal error code of a failed connection to a public connection error code.
    static int getDetailedErrorCode(int code, int currentErrorCode)
    {
        // Stays 0 unless the status is CONNECTION_FAILED; 0 is not one of the ConnectionErrorCodes
        // values (100 to 108), so a 0 result means no detailed error was worked out.
        int mDetailedError = 0;
        // Only a failed connection gets a detailed error: status 111 (CONNECTED) with internal
        // error 19001 still returns 0, while status 121 with 19001 returns ASSOCIATION_FAILURE
        // (106).
        if (code == SMCStatusCode.ConnectionStatusCode.CONNECTION_FAILED)
        {
            switch (currentErrorCode)
            {
                // Internal error numbers are grouped by outcome and several share one public code,
                // so the result gives only the category, not the original number.
                case 17001:
                case 19103:
                    mDetailedError = SMCStatusCode.ConnectionErrorCodes.NETWORK_ERROR;
                    break;
                     
                case 17100:
                case 17505:
                case 18100:
                case 21001:
                case 21002:
                case 99999:
                    mDetailedError = SMCStatusCode.ConnectionErrorCodes.LOGIN_FAILED;
                    break;
                    
                case 17102:
                case 18101:
                case 23005:
                    mDetailedError = SMCStatusCode.ConnectionErrorCodes.SERVER_TIMEOUT;
                    break;
                    
                case 17105:
                    mDetailedError = SMCStatusCode.ConnectionErrorCodes.SERVER_DISABLED;
                    break;
                    
                case 17255:
                    mDetailedError = SMCStatusCode.ConnectionErrorCodes.INTERNAL_GATEWAY_ERROR;
                    break;

                case 17304:
                case 22500:
                    mDetailedError = SMCStatusCode.ConnectionErrorCodes.UNEXPECTED_RESPONSE;
                    break;
                    
                case 19001:
                    mDetailedError = SMCStatusCode.ConnectionErrorCodes.ASSOCIATION_FAILURE;
                    break;
                    
                case 19002:
                    mDetailedError = SMCStatusCode.ConnectionErrorCodes.FAILED_TO_OBTAIN_IP;
                    break;
                
                // A failed connection whose internal number has no case here still gets a non-zero
                // result, UNKNOWN_ERROR (105).
                default:
                    mDetailedError = SMCStatusCode.ConnectionErrorCodes.UNKNOWN_ERROR;
                    break;
            }
        }
        return mDetailedError;
    }
    
    /**
     * Maps the internal available-networks update type to a ScanUpdateStatusCode value; for
     * example ScanCompleted gives UPDATE_TYPE_SCAN (1) and ProvisionCompleted gives
     * UPDATE_TYPE_PROVISION (2).
     */
    static int getScanUpdateType(OMAvailableNetworksEvent.EnumUpdateType type)
    {
        // -1 lies outside the ScanUpdateStatusCode range 1 to 4 and is returned for any update
        // type with no case below, since the switch has no default.
        int update = -1;
        switch (type)
        {
            case ScanCompleted: 
                update = SMCStatusCode.ScanUpdateStatusCode.UPDATE_TYPE_SCAN;
                
                break;
            case ConnectionStatusUpdate:
                update = SMCStatusCode.ScanUpdateStatusCode.UPDATE_TYPE_CONNECTION;
                break;
            case AssessmentUpdate:
                update = SMCStatusCode.ScanUpdateStatusCode.UPDATE_TYPE_ASSESS;
                break;
            case ProvisionCompleted:
                update = SMCStatusCode.ScanUpdateStatusCode.UPDATE_TYPE_PROVISION;
                break;
        }
        return update;
    }
    
    /**
     * Only the CONNECTED code (111) counts as online; LOGIN_SUCCESS (122), WALLED_GARDEN (107) and
     * every intermediate code return false.
     */
    static boolean isOnline(int connectionStatusCode)
    {
        return connectionStatusCode == SMCStatusCode.ConnectionStatusCode.CONNECTED? true: false;
    }
    
    /**
     * Only DISCONNECTED (112) qualifies; DISCONNECTING (123), LOGOFF (110) and CONNECTION_FAILED
     * (121) all return false.
     */
    static boolean isDisconnected(int connectionStatusCode)
    {
        return connectionStatusCode == SMCStatusCode.ConnectionStatusCode.DISCONNECTED?true:false;
    }
    
    /**
     * Turns the values 0 to 4 of SMCStatusCode.WifiStatusCode into their constant names; any other
     * value yields an empty name.
     */
    static String getHumanReadableWifiState(int wifiState)
    {
        String wifiStateName = "";

        switch (wifiState)
        {
            case 0:
                wifiStateName = "WIFI_STATE_DISABLING";
                break;
            case 1:
                wifiStateName = "WIFI_STATE_DISABLED";
                break;
            case 2:
                wifiStateName = "WIFI_STATE_ENABLING";
                break;
            case 3:
                wifiStateName = "WIFI_STATE_ENABLED";
                break;
            case 4:
                wifiStateName = "WIFI_STATE_UNKNOWN";
                break;
        }
        return wifiStateName;
    }
    
    /**
     * Converts a public SMCStatusCode.ConnectionMode value to the internal enum; the overload
     * below does the reverse, so 3 (AUTO) becomes AUTO_CONN and converts back to 3.
     */
    static EnumConnectionMode getConnectionMode(int connectionMode)
    {
        EnumConnectionMode mode;
        switch(connectionMode)
        {
            case SMCStatusCode.ConnectionMode.AUTO:
                mode = EnumConnectionMode.AUTO_CONN;
                break;
            case SMCStatusCode.ConnectionMode.FORCED:
                mode = EnumConnectionMode.FORCED_CONN;
                break;
            case SMCStatusCode.ConnectionMode.OS_CONN:
                mode = EnumConnectionMode.OS_CONN;
                break;
            case SMCStatusCode.ConnectionMode.USER:
                mode = EnumConnectionMode.USER_CONN;
                break;
            // Unknown integers map to UNINITIALIZED, so an out-of-range value such as 9 is treated
            // like 0 rather than rejected.
            case SMCStatusCode.ConnectionMode.UNINITIALIZED:
            default:
                mode = EnumConnectionMode.UNINITIALIZED;
                break;
                
        }
        return mode;
    }
    
    /**
     * Mirror of the method above; an enum value without a case falls to UNINITIALIZED (0).
     */
    static int getConnectionMode(EnumConnectionMode connectionMode)
    {
        int connMode = 0;
        switch(connectionMode)
        {
            case AUTO_CONN:
                connMode = SMCStatusCode.ConnectionMode.AUTO;
                break;
            case FORCED_CONN:
                connMode = SMCStatusCode.ConnectionMode.FORCED;
                break;
            case OS_CONN:
                connMode = SMCStatusCode.ConnectionMode.OS_CONN;
                break;
            case USER_CONN:
                connMode = SMCStatusCode.ConnectionMode.USER;
                break;
            case UNINITIALIZED:
            default:
                connMode = SMCStatusCode.ConnectionMode.UNINITIALIZED;
                
        }
        return connMode;
    }
    
}
