package com.sollevel.conn.states;

import com.sollevel.conn.payload.LoginResultPayload;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.conn.ConnectionManagerSM;


public class LoginFailedState extends ConnState
{
	public LoginFailedState(ConnectionManagerSM owner)
	{
		super("LoginFailedState", owner);
	}

	@Override
	public void onEnter()
	{
		int code = getPayload() instanceof LoginResultPayload ? ((LoginResultPayload) getPayload()).getLoginResult() : 0;
		broadcast(EnumConnectionStatus.LOGIN_FAILED, code, null);
	}
}
