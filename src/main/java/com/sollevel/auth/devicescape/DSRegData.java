package com.sollevel.auth.devicescape;

/**
 * The hotspot SDK's registration strings, URL-encoded, as the activation request carries them
 * (dsRequest: type, encKey, uuid, sig, countryCode).
 */
public class DSRegData
{
	public String mType;
	public String mEnckey;
	public String muuid;
	public String mSig;
	public String mCountryCode;
}
