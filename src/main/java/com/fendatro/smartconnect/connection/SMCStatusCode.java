/*
 * Holds the integer constants the SDK exposes for connection status, connection errors, scan
 * updates, Wi-Fi state, connection mode, network confidence and usage type, grouped in nested
 * classes. SMCConnectionUtil maps internal enums onto these values. The groups reuse overlapping
 * numbers, so an int only has meaning together with the group it came from.
 */
package com.fendatro.smartconnect.connection;

public class SMCStatusCode
{
    
    /**
     * Values 100 to 126 are the codes SMCConnectionUtil.getConnectionStatusCode returns, with -1
     * for any internal status it has no case for.
     */
    public class ConnectionStatusCode
    {
        public static final int UNKNOWN_ERROR = -1;
        
        // Pre connection statuses
        public static final int WIFI_DISABLED = 100;
        
        // Connection sequence statuses
        public static final int ASSOCIATING = 101;
        public static final int ASSOCIATED = 102;
        public static final int ACQUIRING_IP = 103;
        public static final int ACQUIRED_IP = 104;
        public static final int CHECKING_INTERNET = 105;
        public static final int INTERNET_NOT_AVAILABLE = 106;
        public static final int WALLED_GARDEN = 107;
        public static final int LOGGING_IN = 108;
        public static final int LOGGED_IN = 109;
        public static final int LOGOFF = 110;
        public static final int CONNECTED = 111;
        public static final int DISCONNECTED = 112;
        public static final int WIFI_KEY_REQUIRED = 113;
        public static final int WIFI_KEY_INVALID = 114;
        public static final int CAPTCHA_PENDING = 115;
        public static final int CAPTCHA_TIMEOUT = 116;
        public static final int CAPTCHA_FAILED = 117;
        public static final int CAPTCHA_SUCCESS = 118;
        public static final int CAPTCHA_CLOSE_LOGIN_FAILED = 119;
        public static final int CAPTCHA_GATEWAY_REJECTED = 120;
        public static final int CONNECTION_FAILED = 121;
        public static final int LOGIN_SUCCESS = 122;
        public static final int DISCONNECTING = 123;
        public static final int PRE_AMION = 124;  
        public static final int PERIODIC_SERVICE_CHECK = 125;
        public static final int TC_ACCEPTANCE_REQUIRED = 126;
        
    }
    /**
     * These share 101 to 108 with ConnectionStatusCode, so 101 means INTERNAL_GATEWAY_ERROR here
     * but ASSOCIATING there; they are produced only for a CONNECTION_FAILED status, and the 0 that
     * getDetailedErrorCode returns otherwise falls outside this set.
     */
    public class ConnectionErrorCodes
    {
        public static final int INTERNAL_GATEWAY_ERROR = 101;
        public static final int SERVER_DISABLED = 103;
        public static final int SERVER_TIMEOUT = 102;   
        
        public static final int ASSOCIATION_FAILURE = 106;
        public static final int NETWORK_ERROR = 108;
        public static final int UNKNOWN_ERROR = 105;
        
        public static final int UNEXPECTED_RESPONSE = 104;
        public static final int LOGIN_FAILED = 100;
        public static final int FAILED_TO_OBTAIN_IP = 107;
    }
    
    /**
     * getScanUpdateType returns one of these, or -1 for an update type it has no case for.
     */
    public class ScanUpdateStatusCode
    {
        public static final int UPDATE_TYPE_SCAN = 1;
        public static final int UPDATE_TYPE_PROVISION = 2;
        public static final int UPDATE_TYPE_ASSESS = 3;
        public static final int UPDATE_TYPE_CONNECTION = 4;
    }
    
    /**
     * getHumanReadableWifiState names exactly these five values and no others.
     */
    public class WifiStatusCode 
    {
        public static final int WIFI_STATE_DISABLING = 0;
        public static final int WIFI_STATE_DISABLED = 1;
        public static final int WIFI_STATE_ENABLING = 2;
        public static final int WIFI_STATE_ENABLED = 3;
        public static final int WIFI_STATE_UNKNOWN = 4;
    }
    
    /**
     * The two getConnectionMode overloads convert these to and from the internal connection mode
     * enum, and UNINITIALIZED (0) is also the fallback for unknown values in both directions.
     */
    public class ConnectionMode
    {
        public static final int UNINITIALIZED = 0;
        public static final int OS_CONN = 1;
        public static final int USER = 2;
        public static final int AUTO = 3;
        public static final int FORCED = 4;
    }
    
    public class NetworkConfidenceCode
    {
        public static final int UNKNOWN = -1;
        public static final int NOT_AN_IPASS = 0;
        public static final int MAYBE_IPASS = 3;
        public static final int YES_IPASS = 5;
    }
    
    public class NetworkUsageType
    {
        public static final int OTHERS = 0;
        public static final int PAID = 1;
        public static final int FREE = 2;
    }
}
