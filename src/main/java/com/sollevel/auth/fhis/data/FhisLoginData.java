package com.sollevel.auth.fhis.data;

/**
 * What an FHIS login needs: the record's FHIS data and the AP it logs in through.
 */
public class FhisLoginData
{
	private FhisData mFhisData;
	private String mBssid;
	private String mSsid;

	public void setFhisData(FhisData data)
	{
		mFhisData = data;
	}

	public void setBssid(String bssid)
	{
		mBssid = bssid;
	}

	public void setSsid(String ssid)
	{
		mSsid = ssid;
	}

	public FhisData getFhisData()
	{
		return mFhisData;
	}

	public String getBssid()
	{
		return mBssid;
	}

	public String getSsid()
	{
		return mSsid;
	}
}
