/*
 * Names the connection status codes as integer constants and turns any code into a display string
 * by indexing a parallel array with the code value. Each array position must equal the value of
 * its constant, so codes with no constant here (6, 27, 28) still take filler slots. The array also
 * runs past the last constant, up to index 35. Codes outside 0 to 35 fall back to their decimal
 * text.
 */
package com.sollevel.conn;

public final class ConnMgrStatusNotification {

	public static final int SCANNING_NETWORKS_END = 0;
	public static final int SCANNING_NETWORKS_START = 1;
	public static final int OM_CONNECTING = 2;
	public static final int CONNECTING = 3;
	public static final int LOGIN_COMPLETE = 4;
	public static final int LOGOUT_COMPLETE = 5;
	/**
	 * Value 6 is skipped, so the array keeps an "n/a" entry at index 6 to hold GIS_PROGRESS at
	 * index 7.
	 */
	public static final int GIS_PROGRESS = 7;
	public static final int WIFI_STATE_CHANGE = 8;
	public static final int MDS_STATE_CHANGE = 9;
	public static final int OBTAINING_IP_ADDRESS = 10;
	public static final int DISCONNECTING = 11;
	public static final int RECEIVED_IP_ADDRESS = 12;
	public static final int WIFI_KEY_NEEDED = 13;
	public static final int LOGGING_IN = 14;
	public static final int LOGGING_OUT = 15;
	public static final int ASSOCIATION_FAILED = 16;
	public static final int FAILED_TO_OBTAIN_IP_ADDRESS = 17;
	public static final int AUTHENTICATION_FAILED = 18;
	public static final int AUTHENTICATION_SUCCEEDED = 19;
	public static final int CONNECTED_TO_INTERNET = 20;
	public static final int CONNECTED_TO_WALLED_GARDEN = 21;
	public static final int NO_NETWORK_ACCESS = 22;
	public static final int CONNECTED_TO_UNKNOWN_NETWORK = 23;
	public static final int DISCONNECTED = 24;
	public static final int EAP_8021X_NOT_SUPPORTED = 25;
	public static final int CAPTCHA_STATUS = 26;
	public static final int WIFI_KEY_INVALID = 29;
	public static final int CERTIFICATE_EXPIRED = 30;
	public static final int AUTHENTICATION_TIMEOUT = 31;
	public static final int PRE_LOGIN = 32;
	/**
	 * Negative, so toString never indexes the array for it and returns "-1".
	 */
	public static final int FATAL_ERROR = -1;

	// display names, indexed by status value
	private static final String[] strings = {
		"SCANNING_NETWORKS_END",
		"SCANNING_NETWORKS_START", 
		"OM_CONNECTING",
		"CONNECTING",
		"LOGIN_COMPLETE",
		"LOGOUT_COMPLETE",
		"n/a",
		"GIS_PROGRESS",
		"WIFI_STATE_CHANGE",
		"MDS_STATE_CHANGE",
		"OBTAINING_IP_ADDRESS",
		"DISCONNECTING",
		"RECEIVED_IP_ADDRESS",
		"WIFI_KEY_NEEDED",
		"LOGGING_IN",
		"LOGGING_OUT",
		"ASSOCIATION_FAILED",
		"FAILED_TO_OBTAIN_IP_ADDRESS",
		"AUTHENTICATION_FAILED",
		"AUTHENTICATION_SUCCEEDED",
		"CONNECTED_TO_INTERNET",
		"CONNECTED_TO_WALLED_GARDEN",
		"CONNECTED_NO_ACCESS",
		"CONNECTED_TO_UNKNOWN_NETWORK",
		"DISCONNECTED",
		"EAP_8021X_NOT_SUPPORTED",
		"CAPTCHA_STATUS",
		"n/a/",
		"n/a/",
		"WIFI_KEY_INVALID",
		"CERTIFICATE_EXPIRED", 
		"AUTHENTICATION_TIMEOUT",
		"PRE_LOGIN",
		"NOT_AN_IPASS_NETWORK",
		"SERVICE_OUTAGE_INFO",
		"SERVICE_OUTAGE_ABORT_ATTEMPT"
	};

	public static String toString(int status) {
		// Both bounds are checked before indexing, so no int throws; for example 7 yields
		// "GIS_PROGRESS", while 36 (the array length) yields "36" and -1 yields "-1".
		if (status >= 0 && status < strings.length)
		{
			return ConnMgrStatusNotification.strings[status];
		}
		else
		{
			return Integer.toString(status);
		}
	}
	
}
