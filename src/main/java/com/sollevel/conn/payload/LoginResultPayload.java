package com.sollevel.conn.payload;

import com.sollevel.conn.BaseNetwork;
import com.sollevel.constants.EnumAuthenticationMethod;
import com.sollevel.constants.EnumConnectionMode;

/**
 * The result code of a login and the method it used.
 */
public class LoginResultPayload extends ConnectivityPayload
{
	private final int mLoginResult;
	private final EnumAuthenticationMethod mAuthMethod;

	public LoginResultPayload(int loginResult, EnumAuthenticationMethod authMethod, EnumConnectionMode connectionMode,
			BaseNetwork network)
	{
		super(connectionMode, network);
		mLoginResult = loginResult;
		mAuthMethod = authMethod;
	}

	public int getLoginResult()
	{
		return mLoginResult;
	}

	public EnumAuthenticationMethod getAuthMethod()
	{
		return mAuthMethod;
	}
}
