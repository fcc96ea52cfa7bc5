package com.sollevel.conn.util;

import com.sollevel.constants.EnumAuthenticationMethod;

/**
 * Network type names ("WIFI", "MOBILE") as OSUtil gives them.
 */
public class NetworkUtil
{
	public static boolean isWiFiType(String networkType)
	{
		return "WIFI".equalsIgnoreCase(networkType);
	}

	public static boolean isMobileType(String networkType)
	{
		return "MOBILE".equalsIgnoreCase(networkType);
	}

	/** The access type of an access procedure name ("GIS", "DS", ...); Unknown for others. */
	public static EnumAuthenticationMethod getAccessType(String accessProcedure)
	{
		for (EnumAuthenticationMethod m : EnumAuthenticationMethod.values())
		{
			if (m.name().equalsIgnoreCase(accessProcedure))
				return m;
		}
		return EnumAuthenticationMethod.Unknown;
	}

	/** The access procedure name of an access type ("GIS", ...); "" for Unknown. */
	public static String getAccessProcedure(EnumAuthenticationMethod method)
	{
		return method == null || method == EnumAuthenticationMethod.Unknown ? "" : method.name();
	}
}
