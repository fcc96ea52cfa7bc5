package com.sollevel.conn.payload;

import com.sollevel.auth.fhis.data.FhisLoginData;
import com.sollevel.conn.Credentials;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.uicallbacks.INotificationsCallback;
import com.sollevel.util.AmIOnEntry;

import java.util.ArrayList;

/**
 * What the pre-authentication and login states need to log in to a network.
 */
public class LoginPayload extends ConnectivityPayload
{
	private EnumConnectionMode mLoginConnectionMode;
	private Credentials mCredentials;
	private INotificationsCallback mNotificationsCallback;
	private ArrayList<AmIOnEntry> mAmIOnList;
	private String mISEELPublicKey;
	private String mISEELAlgorithm;
	private String mISEELKeyVersion;
	private FhisLoginData mFhisData;

	public LoginPayload(EnumConnectionMode connectionMode, WiFiNetwork network)
	{
		super(connectionMode, network);
		mLoginConnectionMode = connectionMode;
	}

	@Override
	public EnumConnectionMode getConnectionMode()
	{
		return mLoginConnectionMode;
	}

	public void setConnectionMode(EnumConnectionMode connectionMode)
	{
		mLoginConnectionMode = connectionMode;
	}

	public Credentials getCredentials()
	{
		return mCredentials;
	}

	public void setCredentials(Credentials credentials)
	{
		mCredentials = credentials;
	}

	public INotificationsCallback getNotificationsCallback()
	{
		return mNotificationsCallback;
	}

	public void setNotificationsCallback(INotificationsCallback callback)
	{
		mNotificationsCallback = callback;
	}

	public ArrayList<AmIOnEntry> getAmIOnList()
	{
		return mAmIOnList;
	}

	public void setAmIOnList(ArrayList<AmIOnEntry> amIOnList)
	{
		mAmIOnList = amIOnList;
	}

	public String getISEELPublicKey()
	{
		return mISEELPublicKey;
	}

	public void setISEELPublicKey(String key)
	{
		mISEELPublicKey = key;
	}

	public String getISEELAlgorithm()
	{
		return mISEELAlgorithm;
	}

	public void setISEELAlgorithm(String algorithm)
	{
		mISEELAlgorithm = algorithm;
	}

	public String getISEELKeyVersion()
	{
		return mISEELKeyVersion;
	}

	public void setISEELKeyVersion(String version)
	{
		mISEELKeyVersion = version;
	}

	public FhisLoginData getFhisData()
	{
		return mFhisData;
	}

	public void setFhisData(FhisLoginData data)
	{
		mFhisData = data;
	}
}
