/*
 * Defines the short string keys under which records are named and their fields are stored in JSON
 * objects, grouped into nested interfaces, one per record kind. Each nested interface extends
 * KeyConstants, so besides its own keys it exposes every outer constant, such as TIMESTAMP ("t").
 * The record classes read and write their JSON through these constants, for example
 * LteIdentityRecord with GSMIdentityRecordKeys and NetworkRecord with NetworkRecordKeys. Changing
 * a value therefore changes both the key that is written and the key that is looked up. A key only
 * needs to be unique among the keys placed in the same JSON object, and the same string recurs
 * across interfaces.
 */
package com.sollevel.demeter.record;

/**
 * Every field of an interface is implicitly public static final, and these String constants are
 * compile-time constants that Java inlines into the classes that use them. After a value changes,
 * each such class must be recompiled to pick it up. Nested interfaces are implicitly static
 * members and hold no state.
 */
public interface KeyConstants
{
	// Record names
	public static final String USAGE_RECORD = "usg";
	/**
	 * The seventeen record-name values are all distinct from each other, so a new name has to be
	 * checked against all of them to stay unique.
	 */
	public static final String WIFI_USAGE_RECORD = "wifiusg";
	public static final String CELL_USAGE_RECORD = "cellusg";
	public static final String ACTIVE_REC = "active";
	public static final String AUTH_REC = "auth";
	public static final String INACTIVE_REC = "inactive";
	public static final String NETWORK_REC = "net";
	public static final String SCAN_REC = "scan";
	public static final String SCANS_REC = "scans";
	public static final String SCANLIST_REC = "sl";
	public static final String GEOPOINT_REC = "gp";
	public static final String DEVICE_REC = "dv";
	public static final String MOBILE_REC = "mb";
	public static final String KRONOS_RESPONS_REC = "kr";
	public static final String SPEED_REC = "spd";
	public static final String IPSTACK_REC = "ips";
	public static final String ACTIVITY_RECOGNITION_RECORD = "actr";

	// Key Names
	public static final String TIMESTAMP = "t";
	/**
	 * Because every nested interface extends KeyConstants, these timestamp keys can also be
	 * reached through it; for example, CellUsageRecord.START_TIMESTAMP resolves to "st".
	 */
	public static final String START_TIMESTAMP = "st";
	public static final String END_TIMESTAMP = "et";

	// Interface to contain CellUsageRecord keys
	interface CellUsageRecord extends KeyConstants
	{
		/**
		 * The byte-count keys "txb" and "rxb" have the same values here and in WiFiUsageRecord, so
		 * JSON for both usage kinds uses these field names.
		 */
		public static final String TRANSFERRED_BYTES = "txb";
		public static final String RECEIVED_BYTES = "rxb";
		public static final String CARRIER = "car";
		public static final String RADIO_TECHNOLOGY = "rt";
	}

	// Interface to contain WiFiUsageRecord keys
	interface WiFiUsageRecord extends KeyConstants {
		public static final String TRANSFERRED_BYTES = "txb";
		public static final String RECEIVED_BYTES = "rxb";
	}

	// Interface to contain SessionRecord keys
	interface SessionRecordKey extends KeyConstants {
		public static final String BASESESSIONID = "bsid";
		public static final String SPEED_RECORDS = "spds";
	}

	/**
	 * Keys for the ActivityRecord - Activity Recognition Info
	 */
	interface ActivityRecordKey extends KeyConstants {
		/**
		 * MotionActivityRecord writes and reads these two keys as ints, and optInt gives 0 when a
		 * key is missing.
		 */
		public static final String DETECTED_ACTIVITY= "da";	// DetectedActivity constant (Int)
		public static final String CONFIDENCE= "cf";
	}


	/**
	 * Interface to contain ActivityRecognition keys
	 */
	interface ActivityRecognitionRecordKey extends KeyConstants {
		public static final String MOVING = "mv";
		public static final String ACTIVITYS = "act";
	}


	// Interface to contain SpeedTestRecord keys
	interface SpeedTestRecordKey extends KeyConstants {
		/**
		 * Several values here repeat strings used elsewhere: "ds" is also
		 * StartRecord.DECISIONSOURCE, and "sc" also appears in AuthRecordKeys and AmIOnRecordKeys.
		 * The nested interfaces keep them apart in code, but in JSON only the string counts.
		 */
		public static final String TYPE = "tp";
		public static final String DOWNLOAD_SPEED = "ds";
		public static final String UPLOAD_SPEED = "up";
		public static final String DOWNLOAD_TIME = "dst";
		public static final String UPLOAD_TIME = "upt";
		public static final String DOWNLOAD_BYTES = "dss";
		public static final String UPLOAD_BYTES = "ups";
		public static final String MODE = "m";
		public static final String URL = "ur";
		public static final String PACKET_LOSS = "pl";
		public static final String LATENCY = "l";
		public static final String MOBILE = "mb";
		public static final String MEDIA = "md";
		public static final String STATUS_CODE = "sc";
	}

	// Interface to containing Serverapi KronosResponseRecord keys
	interface KronosResponseRecordKey extends KeyConstants{
		public static final String RESPONSE_DATA = "rd";
	}

	// Interface to containing Crux MobileRecord keys
	interface MobileRecordKey extends KeyConstants {
		/**
		 * MobileRecord nests its cell record object under "cell" and writes the roaming value
		 * under "rm".
		 */
		public static final String CELL_RECORD = "cell";
		public static final String ROAMING_STATUS_RECORD = "rm";
	}

	// Interface to containing Crux CellRecord keys
	interface CellRecordKey extends KeyConstants {
		/**
		 * LteRecord nests the LTE signal and identity objects under SIGNAL_RECORD and
		 * IDENTITY_RECORD.
		 */
		public static final String SIGNAL_RECORD = "sig";
		public static final String IDENTITY_RECORD = "it";
		public static final String REGISTRATION_STATUS = "reg";
		public static final String MOBILE_CARRIER_NUMBER = "mcn";
		public static final String GSM_RECORD = "gsm";
		public static final String CDMA_RECORD = "cdma";
		public static final String WCDMA_RECORD = "wcdma";
		public static final String LTE_RECORD = "lte";
	}

	interface CDMASignalRecordKey extends KeyConstants {
		public static final String SIGNAL_STRENGTH = "ss";
		public static final String SIGNAL_LEVEL = "ll";
		public static final String EV_SIGNAL_STRENGTH = "evss";
		public static final String EV_DB_SIGNAL_LEVEL = "eveci";
		public static final String EV_SIGNAL_LEVEL = "evll";
		public static final String SIGNAL_NOICE_RATIO = "snr";
	}

	// Interface to containing Crux GSMSignalRecord keys
	interface GSMSignalRecordKey extends KeyConstants {
		/**
		 * LteSignalRecord also uses these keys for its LTE values.
		 */
		public static final String SIGNAL_STRENGTH = "ss";
		public static final String SIGNAL_LEVEL = "ll";
		public static final String SIGNAL_STRENGTH_ASU = "asu";
	}

	// Interface to containing Crux GSMIdentityRecord keys
	interface GSMIdentityRecordKeys extends KeyConstants {
		/**
		 * LteIdentityRecord writes all seven of these keys, each one only when its value is a
		 * finite double.
		 */
		public static final String PHYSICAL_CODE = "pci";
		public static final String CELL_IDENTITY = "ci";
		public static final String AREA_CODE = "lac";
		public static final String COUNTRY_CODE = "mc";
		public static final String NETWORK_CODE = "mn";
		public static final String TRACKING_CODE = "tac";
		public static final String SCRAMBLING_CODE = "psc";
	}

	// Interface to containing Crux CDMAIdentityRecord keys
	interface CDMAIdentityRecordKeys extends KeyConstants {
		public static final String BASE_STATION_ID = "bid";
		public static final String SYSTEM_ID = "sid";
		public static final String NETWORK_ID = "nid";
	}

	// Interface to contain ActiveRecord keys
	interface ActiveRecord extends KeyConstants
	{
		public static final String START_REC = "start";
		public static final String AMION_REC = "amion";
		public static final String ASSOCIATION_REC = "assoc";
		/**
		 * This NETWORK_REC hides the inherited KeyConstants.NETWORK_REC; both are "net", so either
		 * name produces the same key.
		 */
		public static final String NETWORK_REC = "net";
	}

	// Interface to contain StartRecord keys
	interface StartRecord extends KeyConstants
	{
		public static final String CONNECTIONSOURCE = "cs";
		public static final String DECISIONSOURCE = "ds";
		/**
		 * Same "bsid" value as SessionRecordKey.BASESESSIONID, so the base session id uses one
		 * field name in both places.
		 */
		public static final String BASESESSIONID = "bsid";
		public static final String AUTH = "auth";
		public static final String ACTIVENETWORK = "anet";
	}

	// Interface to contains AuthRecord keys
	interface AuthRecordKeys extends KeyConstants
	{
		public static final String DS_LOGIN_SEQUENCE = "dsid";
		public static final String RESULT_CODE = "r";
		public static final String AUTH_ATTEMPTS = "atms";
		public static final String AUTH = "a";
		public static final String SQM_STATUS_CODE = "sc";
		public static final String UNIQUESESSIONID = "usid";
	}

	// Interface to contain AmIOnRecord keys
	interface AmIOnRecordKeys extends KeyConstants
	{
		public static final String RESULT_CODE = "r";
		public static final String PAGESOURCE = "pgsrc";
		public static final String AMION_ATTEMPTS = "atms";
		public static final String CONNECTION_TYPE = "ct";
		public static final String HTTP_STATUS_CODE = "sc";
		public static final String URL = "ur";
	}

	// Interface to contain PageSourceRecord keys
	interface PageSourceRecordKeys extends KeyConstants
	{
		public static final String CONTENT = "ct";
		public static final String USER_AGENT = "ua";
		public static final String REDIRECT_TYPE = "rd";
	}

	// Interface to containing IpStackRecord keys
	interface IPStackRecordKeys extends KeyConstants{
		public static final String IP = "ip";
		public static final String DNS = "dns";
		public static final String GATEWAY = "gw";
	}

	//Interface to containing associationrecord keys
	interface AssociationRecordKeys extends KeyConstants{
		public static final String RESULT_CODE = "rc";
	}

	// contain network keys
	interface NetworkRecordKeys extends KeyConstants {
		/**
		 * NetworkRecord writes all of these keys; HIDDEN_SSID holds 1 or 0 rather than a JSON
		 * boolean.
		 */
		public static final String SSID = "s";
		public static final String BSSID = "b";
		public static final String LINK_SPEED = "ls";
		public static final String FREQUENCY = "fc";
		public static final String SECURITY_TYPE = "st";
		public static final String SIGNAL_STRENGTH = "ss";
		public static final String HIDDEN_SSID = "h";
	}

	// Interface to contains GeoRecord keys
	interface GeoRecordKeys extends KeyConstants
	{
		public static final String LATITUDE = "lt";
		public static final String LONGITUDE = "lg";
		public static final String ACCURACY = "a";
		public static final String SOURCE = "s";
		public static final String AGE = "ag";
		public static final String ALTITUDE = "alt";
		public static final String SPEED = "sp";
		public static final String BEARING = "br";

	}

	// Interface to contains DeviceRecord keys
	interface DeviceRecordKeys extends KeyConstants
	{
		/**
		 * MOB_NETWORK_NUM has the same "mcn" value as CellRecordKey.MOBILE_CARRIER_NUMBER.
		 */
		public static final String NETWORK_NAME = "n";
		public static final String IME = "ime";
		public static final String CMAC = "cmac";
		public static final String MAC = "mac";
		public static final String SDK_VERSION = "sdkv";
		public static final String PRODUCT_VERSION = "pv";
		public static final String MOB_NETWORK_NUM = "mcn";
		public static final String PROFILEID = "plid";
		public static final String PROFILE_VERSION = "plv";
		public static final String APPLICATION_ID = "apid";
		public static final String PRODUCT_NAME = "pn";
		public static final String OS = "os";
		public static final String INSTALLID = "iid";
		public static final String MANUFACTURE_NAME = "mfg";
		public static final String MODEL_NAME = "ml";
		public static final String OSVER = "osv";
		public static final String LANGUAGE = "lang";
	}

}
