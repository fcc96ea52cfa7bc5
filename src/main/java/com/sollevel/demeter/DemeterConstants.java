package com.sollevel.demeter;

interface DemeterConstants
{
	static final int SUCCESS = 1;
	static final int FAILED = 0;
	/**
	 * DemeterUtil.getFrequency joins these as prefix:value:unit, so a value of 2412.0 becomes
	 * "F:2412.0:MHz".
	 */
	public static final String FREQ_PREFIX = "F";
	public static final String FREQ_UNIT = "MHz";

	/**
	 * Redirect Type
	 * Indicates if a redirect is manual or automatic.
	 */
	interface RedirectType {
		public static final int MANUAL = 0;
		public static final int AUTOMATIC = 1;
	}
	
	/**
	 * Am I On Type
	 * Indicates which tye of Am I On test - personal home router or captive portal.
	 */
	interface AmIOnType {
		public static final String PERSONAL = "personal";
		public static final String CAPTIVEPORTAL = "captiveportal";
		public static final String INHERITED = "inherited";
	}

	/**
	 * A higher value means higher confidence. DemeterUtil.getActivityRank maps scores 0-40 to LOW,
	 * 41-70 to MEDIUM, and every other score to HIGH.
	 */
	interface ActivityConfidenceRank {
		public static final int HIGH = 2;
		public static final int MEDIUM = 1;
		public static final int LOW = 0;
	}


	interface AssocResult
	{
		public static final String LOOPBACK = "Loopback";
		public static final String VALIDIP = "ValidIP";
		public static final String LINKLOCAL = "LinkLocal";
		public static final String FAILEDIP = "FailedIP";
	}

	/**
	 * Connection Source
	 * Indicates how a connection was initiated.
	 * Possible values are:  os, auto, user, and probe.
	 */
	interface ConnectionSource
	{
		public static final String OS = "os";
		public static final String AUTO = "auto";
		public static final String USER = "user";
		public static final String PROBE = "probe";
	}
}
