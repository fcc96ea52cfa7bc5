package com.sollevel.conn;

import android.content.Context;

import com.sollevel.auth.IAuthenticator;
import com.sollevel.constants.EnumAuthenticationMethod;

/**
 * The authenticator of an access type; none of the gateway authenticators is part of this build,
 * so every type answers null (no login, no captcha, no T&C).
 */
public class AuthenticatorFactory
{
	public static IAuthenticator getAuthenticator(EnumAuthenticationMethod method, Context context)
	{
		return null;
	}
}
