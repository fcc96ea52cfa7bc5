package com.sollevel.demeter;

import com.sollevel.accumulator.AbstractAccumulator;
import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.conn.util.NetworkUtil;
import com.sollevel.constants.EnumActivityType;
import com.sollevel.constants.EnumAuthenticationMethod;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.util.Log;
import com.sollevel.util.NumberUtil;

import java.util.List;

/**
 * Demeter Utility class.
 *
 * Contains Utility methods used to get data for
 * Demeter processes
 */
class DemeterUtil {
	private static String TAG = "OM.DemeterUtil";

	/**
	 * 	Get the Auth Method
	 * @param sessionAccumulator
	 * @return
	 */
	public static String getAuthMethod(OMAccumulator sessionAccumulator) {
		String ret = null;
		if (sessionAccumulator != null) {
			ret = sessionAccumulator.getValue("accessProcedure");
		}
		return ret;
	}
	/**
	 * get login result
	 * @param sessionAccumulator
	 * @return the login result
	 */
	public static int  getLoginResult (OMAccumulator sessionAccumulator) {
		// Walks every authentication entry and keeps the connectionStatus of the last one, or 0 if
		// there are none. Each entry is cast to OMAccumulator, so any other subtype throws.
		AbstractAccumulator authAccumulators = null;
		String conStatus = null;
		int nConStatus = 0;

		if (sessionAccumulator != null){
			OMAccumulator authAccumulator = sessionAccumulator.getAccumulator
					("Authentication");

			if (authAccumulator != null) {
				List<AbstractAccumulator> accList = authAccumulator.getList();

				if (accList != null) {
					for (int i = 0; 	i < accList.size(); i++) {
						authAccumulators = accList.get(i);
						conStatus = ((OMAccumulator)authAccumulators)
								.getValue("connectionStatus");
						nConStatus = NumberUtil.getInteger(conStatus);}}}}
		return nConStatus;
	}

	/**
	 * Get the BaseSession ID from the provided sessionAccumulator
	 * @param sessionAccumulator
	 * @return
	 */
	public static String getBaseSessionId(OMAccumulator sessionAccumulator) {
		String ret = null;
		if (sessionAccumulator != null) {
			// Get the BaseSession_ID from sessionId accumulator
			ret = sessionAccumulator.getValue("baseSessionId");
		}
		return ret;
	}

	/**
	 * Get the SessionId from the provided sessionAccumulator
	 * @param sessionAccumulator
	 * @return
	 */
	public static String getSessionId(OMAccumulator sessionAccumulator) {
		// Starts from baseSessionId and switches to the sessionId of the last authentication
		// entry. If the Authentication accumulator has no entries, baseSessionId is kept.
		String usid = null;
		if (sessionAccumulator != null) {
			String baseSessId = sessionAccumulator.getValue("baseSessionId");
			usid = baseSessId;
			// Get the accumulator for authentications
			OMAccumulator authAccumulator =
					sessionAccumulator.getAccumulator("Authentication");
			if (authAccumulator != null && !authAccumulator.getList().isEmpty()) {
				// use the session id of the last authentication request
				AbstractAccumulator acc = authAccumulator.getList()
						.get(authAccumulator.getList().size() - 1);
				if (acc != null && acc instanceof OMAccumulator) {
					// Request was made, find USID for the same
					usid = ((OMAccumulator) acc).getValue("sessionId");
				} else {
					// Requests were not made, base session id stays as USID
					Log.e(TAG, "invalid data inside AuthAccumulator");
				}
			}
		}
		return usid;
	}

	/**
	 * Used to get user/system initiated information in the Demeter Record
	 * @param connMode
	 * @param isProbeConn
	 * @return
	 */
	public static String getConnectionSource(EnumConnectionMode connMode, boolean isProbeConn) {
		// A probe connection wins over any mode. Otherwise FORCED_CONN and AUTO_CONN map to auto,
		// USER_CONN to user, and every other mode to os. connMode must not be null when
		// isProbeConn is false.
		String sDemConnSrc = null;
		// init
		if (isProbeConn == true) {
			// probe connection
			sDemConnSrc = DemeterConstants.ConnectionSource.PROBE;
		} else {
			switch (connMode) {
			case FORCED_CONN:
			case AUTO_CONN:
				sDemConnSrc = DemeterConstants.ConnectionSource.AUTO;
				break;
			case USER_CONN:
				sDemConnSrc = DemeterConstants.ConnectionSource.USER;
				break;
			default:
				sDemConnSrc = DemeterConstants.ConnectionSource.OS;
			}}
		return sDemConnSrc;
	}


	// convert the frequency to proper format
	public static String getFrequency(Double mFreq){
		// mFreq is unboxed for Double.toString, so it must not be null.
		String mFrequency =
				DemeterConstants.FREQ_PREFIX
				+ ":"
				+ Double.toString(mFreq)
				+ ":"
				+ DemeterConstants.FREQ_UNIT;
		return mFrequency;
	}

	/**
	 * Get the connection start time
	 * @param sessionAccumulator
	 * @return
	 */
	public static long getConnectionStartTime(OMAccumulator sessionAccumulator) {
		long lConTime = 0;
		String conStartTime;
		if (sessionAccumulator != null){
			conStartTime = sessionAccumulator.getValue("ConnectionStartMillis");
			lConTime = NumberUtil.getLong(conStartTime);
		}
		return lConTime;}

	/**
	 * Get the connection end time
	 * @param sessionAccumulator
	 * @return
	 */
	public static long getConnectionEndTime(OMAccumulator sessionAccumulator) {
		// Any authentication entry overrides the session-level end time, and the value of the last
		// entry is used whenever at least one exists.
		long lConTime = 0;
		String conEndTime;
		if (sessionAccumulator != null){
			conEndTime = sessionAccumulator.getValue("ConnectionEndTimeMillis");
			lConTime = NumberUtil.getLong(conEndTime);
		}

		OMAccumulator authAccumulator;
		String conEndTime1;

		OMAccumulator authAcc = sessionAccumulator != null ? sessionAccumulator.getAccumulator("Authentication") : null;
		if (authAcc != null){
			List<AbstractAccumulator> authAccList = authAcc.getList();
			for (AbstractAccumulator authAccumulator1 : authAccList){
				authAccumulator = (OMAccumulator)authAccumulator1;
				conEndTime1 = authAccumulator.getValue("ConnectionEndTimeMillis");
				lConTime = NumberUtil.getLong(conEndTime1);

			}}
		return lConTime;}


	/**
	 * Get disconnect end time
	 * @param sessionAccumulator
	 * @return
	 */
	public static long getDisconnectEndTime(OMAccumulator sessionAccumulator) {
		long lDisconTime = 0;
		String disconEndTime;
		if (sessionAccumulator != null) {
			disconEndTime = sessionAccumulator.getValue("DisconnectEndTimeMillis");
			lDisconTime = NumberUtil.getLong(disconEndTime);
		}
		return lDisconTime;
	}


	/**
	 * Get DHCP acquired time
	 * @param accumulator
	 * @return
	 */
	public static long getDhcpAcquiredTime(OMAccumulator accumulator) {
		// Returns 0 when the accumulator is null, as the other time getters do.
		String dhcpAcqmillis;
		long lDhcpAcqMilli = 0;
		if (accumulator != null) {
			dhcpAcqmillis = accumulator.getValue("dhcpAcquiredMillis");
			lDhcpAcqMilli = NumberUtil.getLong(dhcpAcqmillis);
		}
		return lDhcpAcqMilli;
	}

	/**
	 * Get Amion test time
	 * @param sessionAccumulator
	 * @param isStartTime
	 * @return
	 */
	public static long getAmIOnTime(OMAccumulator sessionAccumulator, boolean isStartTime) {
		// isStartTime picks AmIOnStartMillis, otherwise AmIOnEndMillis.
		String amIOnTime;
		long lAmIOnTime = 0;
		if (sessionAccumulator != null){
			if (isStartTime) {
				amIOnTime = sessionAccumulator.getValue("AmIOnStartMillis");
				lAmIOnTime = NumberUtil.getLong(amIOnTime);
			} else {
				amIOnTime = sessionAccumulator.getValue("AmIOnEndMillis");
				lAmIOnTime = NumberUtil.getLong(amIOnTime);
			}
		}
		return lAmIOnTime;
	}

	/* Activity Confidence Score Rank:
	 * Maps the confidence that the device is in a
	 * particular motion activity state to a rank:
	 * 0-40 low, 41-70 medium, otherwise high.
	 */

	public static int getActivityRank(int iActivityConf) {
		// Negative scores also fall into HIGH: -1 and 71 both give HIGH, while 70 gives MEDIUM.
		int rank = DemeterConstants.ActivityConfidenceRank.LOW;
			if (iActivityConf >= 0 && iActivityConf <= 40) {
			rank = DemeterConstants.ActivityConfidenceRank.LOW;
		} else if (iActivityConf >= 41 && iActivityConf <= 70) {
			rank = DemeterConstants.ActivityConfidenceRank.MEDIUM;
		} else {
			rank = DemeterConstants.ActivityConfidenceRank.HIGH;
		}
		return rank;
	}

	/**
	 * Map activity type to demeter activity type
	 *
	 * @param enumActivityType
	 * @return
	 */
	public static int getDetectedActivity(EnumActivityType enumActivityType) {
		// Codes written into the record are still 0, tilting 1, on foot 2, walking 3, running 4,
		// bicycle 5 and vehicle 6. Null or any other type gives -1.
		int nActivityType ;
		nActivityType = -1;
		if (enumActivityType != null) {
			switch(enumActivityType) {
			case STILL:
				nActivityType = 0;
				break;
			case TILTING:
				nActivityType = 1 ;
				break;
			case ON_BICYCLE:
				nActivityType = 5;
				break;
			case IN_VEHICLE:
				nActivityType = 6 ;
				break;
			case RUNNING:
				nActivityType = 4;
				break;
			case WALKING:
				nActivityType = 3;
				break;
			case ON_FOOT:
				nActivityType = 2;
				break;
			default:
				nActivityType = -1;
				break;
			}
		}
		return nActivityType;
	}


	/**
	 * Get Authentication Type
	 *
	 * @param accessProcedure
	 * @return
	 */
	public static String getAuthType(String accessProcedure) {
		// Maps the access type to a two-letter code. Unrecognized types give an empty string.
		String sAuthenticationType = "" ;

		EnumAuthenticationMethod enumAuthenticationType = NetworkUtil.getAccessType(accessProcedure);
		// Switching on a null enum throws, so getAccessType must return a non-null value here.
		switch(enumAuthenticationType) {

		case GIS:
			sAuthenticationType = "GI";
			break;
		case DS:
			sAuthenticationType = "DS";
			break;
		case FHIS:
			sAuthenticationType = "FH";
			break;
		case GC:
			sAuthenticationType = "GC";
			break;
		case CG:
			sAuthenticationType = "CG";
			break;
		default:
			sAuthenticationType = "";
			break;
		}
		return sAuthenticationType;
	}
}
