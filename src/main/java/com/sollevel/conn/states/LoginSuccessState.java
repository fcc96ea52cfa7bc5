package com.sollevel.conn.states;

import com.sollevel.conn.events.WifiConnectedEvent;
import com.sollevel.conn.payload.LoginResultPayload;
import com.sollevel.constants.EnumConnectSuccessReason;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.conn.ConnectionManagerSM;


public class LoginSuccessState extends ConnState
{
	public LoginSuccessState(ConnectionManagerSM owner)
	{
		super("LoginSuccessState", owner);
	}

	@Override
	public void onEnter()
	{
		LoginResultPayload result = (LoginResultPayload) getPayload();
		broadcast(EnumConnectionStatus.LOGIN_SUCCESS, result.getLoginResult(), null);
		post(new WifiConnectedEvent(result.getLoginResult(), mode(), result.getAuthMethod(), wifiNetwork(), EnumConnectSuccessReason.AM_I_ON));
	}
}
