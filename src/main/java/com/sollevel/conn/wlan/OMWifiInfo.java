package com.sollevel.conn.wlan;

/**
 * The current Wi-Fi connection as the OS reports it; the SSID is kept without the OS's quotes.
 */
public class OMWifiInfo
{
	private final String mSsid;
	private final String mBssid;
	private final boolean mHidden;
	private final int mIpAddress;
	private final int mLinkSpeed;
	private final String mMacAddress;
	private final int mNetworkId;
	private final int mRssi;
	private final int mFrequency;

	public OMWifiInfo(String ssid, String bssid, boolean hidden, int ipAddress, int linkSpeed, String macAddress,
			int networkId, int rssi, int frequency)
	{
		mSsid = WiFiNetwork.stripSsidQuotes(ssid);
		mBssid = bssid;
		mHidden = hidden;
		mIpAddress = ipAddress;
		mLinkSpeed = linkSpeed;
		mMacAddress = macAddress;
		mNetworkId = networkId;
		mRssi = rssi;
		mFrequency = frequency;
	}

	public String getSSID()
	{
		return mSsid;
	}

	public String getMacAddress()
	{
		return mMacAddress;
	}

	public int getLinkSpeed()
	{
		return mLinkSpeed;
	}

	public int getFrequency()
	{
		return mFrequency;
	}

	@Override
	public String toString()
	{
		return String.format("ssid=%s bssid=%s hidden=%s ip=%d speed=%d net=%d rssi=%d freq=%d", mSsid, mBssid, mHidden,
				mIpAddress, mLinkSpeed, mNetworkId, mRssi, mFrequency);
	}
}
