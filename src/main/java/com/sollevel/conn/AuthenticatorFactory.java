package com.sollevel.conn;

import android.content.Context;

import com.sollevel.auth.IAuthenticator;
import com.sollevel.auth.devicescape.DSAuthenticator;
import com.sollevel.auth.gis.GisAuthenticator;
import com.sollevel.constants.EnumAuthenticationMethod;

import java.util.EnumMap;
import java.util.Map;

/**
 * The authenticator of an access type, one per type for the application, so that logout and the
 * captcha reset reach the one that logged in. GIS, GC and CG log in at a WISPr gateway, DS through
 * the hotspot SDK; FHIS and OCR have no authenticator in this build (null: no login).
 */
public class AuthenticatorFactory
{
	private static final Map<EnumAuthenticationMethod, IAuthenticator> sAuthenticators =
			new EnumMap<EnumAuthenticationMethod, IAuthenticator>(EnumAuthenticationMethod.class);
	private static Context sContext;

	public static IAuthenticator getAuthenticator(EnumAuthenticationMethod method, Context context)
	{
		synchronized (sAuthenticators)
		{
			if (sContext != context.getApplicationContext())
				sAuthenticators.clear();
			sContext = context.getApplicationContext();
			IAuthenticator authenticator = sAuthenticators.get(method);
			if (authenticator == null && (method == EnumAuthenticationMethod.GIS || method == EnumAuthenticationMethod.GC
					|| method == EnumAuthenticationMethod.CG))
				authenticator = new GisAuthenticator(sContext);
			else if (authenticator == null && method == EnumAuthenticationMethod.DS)
				authenticator = new DSAuthenticator(sContext);
			if (authenticator != null)
				sAuthenticators.put(method, authenticator);
			return authenticator;
		}
	}
}
