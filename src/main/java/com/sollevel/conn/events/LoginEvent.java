package com.sollevel.conn.events;

import com.sollevel.auth.fhis.data.FhisLoginData;
import com.sollevel.conn.payload.LoginPayload;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.statemachine.StateMachineEvent;
import com.sollevel.util.AmIOnEntry;

import java.util.ArrayList;

public class LoginEvent extends StateMachineEvent
{
	public LoginEvent(LoginPayload payload)
	{
		super("LoginEvent");
		mPayload = payload;
	}

	public LoginEvent(EnumConnectionMode mode, WiFiNetwork network)
	{
		this(new LoginPayload(mode, network));
	}

	private LoginPayload payload()
	{
		return (LoginPayload) mPayload;
	}

	public void setConnectionMode(EnumConnectionMode mode)
	{
		payload().setConnectionMode(mode);
	}

	public void setAmIOnList(ArrayList<AmIOnEntry> list)
	{
		payload().setAmIOnList(list);
	}

	public void setISEELPublicKey(String key)
	{
		payload().setISEELPublicKey(key);
	}

	public void setISEELAlgorithm(String algorithm)
	{
		payload().setISEELAlgorithm(algorithm);
	}

	public void setISEELKeyVersion(String version)
	{
		payload().setISEELKeyVersion(version);
	}

	public void setFhisData(FhisLoginData data)
	{
		payload().setFhisData(data);
	}
}
