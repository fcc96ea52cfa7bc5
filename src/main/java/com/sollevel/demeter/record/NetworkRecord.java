/*
 * Describes one network by its SSID, BSSID, link speed, frequency, security, signal strength and
 * hidden flag, and converts it to and from JSON with the NetworkRecordKeys strings. fromJson reads
 * each field with optString, optLong or optInt and fills a Builder obtained from RecordFactory.
 * getJSONObject writes the fields back and turns the hidden flag into 1 or 0.
 */
package com.sollevel.demeter.record;

import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkRecord extends Record {
	private String mSSID;
	private String mBSSID;
	private String mLinkSpeed;
	private String mFrequency;
	private String mSecurity;
	/**
	 * Kept as a long and read back with optLong, which gives 0 when the key is missing.
	 */
	private long mSignalStrength;
	private boolean mIsHidden; // Hidden SSID

	private static final String TAG = "OM.NetworkRecord";

	public NetworkRecord(Builder builder){
		super(builder);
		mSSID = builder.mSSID;
		mBSSID = builder.mBSSID;
		mLinkSpeed = builder.mLinkSpeed;
		mFrequency = builder.mFrequency;
		mSecurity = builder.mSecurity;
		mSignalStrength = builder.mSignalStrength;
		mIsHidden = builder.mIsHidden;
	}

	public static class Builder extends Record.Builder {
		private String mSSID;
		private String mBSSID;
		private String mLinkSpeed;
		private String mFrequency;
		private String mSecurity;
		private long mSignalStrength;
		private boolean mIsHidden; // Hidden SSID

		public Builder addSSID(String ssid){
			this.mSSID = ssid;
			return this;
		}

		public Builder addBSSID(String bssid){
			this.mBSSID = bssid;
			return this;
		}

		public Builder addLinkSpeed(String linkSpeed){
			this.mLinkSpeed = linkSpeed;
			return this;
		}

		public Builder addFrequency(String frequency) {
			this.mFrequency = frequency;
			return this;
		}

		public Builder addSecurity(String security){
			this.mSecurity = security;
			return this;
		}

		public Builder addSignalStrength(long indBm)
		{
			this.mSignalStrength = indBm;
			return this;
		}

		public Builder addHidden(boolean isHidden)
		{
			this.mIsHidden = isHidden;
			return this;
		}

		@Override
		public NetworkRecord build(){
			return new NetworkRecord(this);
		}
	}

	@Override
	public JSONObject getJSONObject(){
		JSONObject devRec = new JSONObject();
		try{
			// org.json's put removes the key when the value is null, so a null SSID, BSSID, link
			// speed or frequency leaves that key out instead of writing null.
			devRec.put(KeyConstants.NetworkRecordKeys.SSID, mSSID);
			devRec.put(KeyConstants.NetworkRecordKeys.BSSID, mBSSID);
			devRec.put(KeyConstants.NetworkRecordKeys.LINK_SPEED, mLinkSpeed);
			devRec.put(KeyConstants.NetworkRecordKeys.FREQUENCY, mFrequency);
			devRec.put(KeyConstants.NetworkRecordKeys.SECURITY_TYPE, StringUtil.null2Empty(mSecurity));
			devRec.put(KeyConstants.NetworkRecordKeys.SIGNAL_STRENGTH, mSignalStrength);

			// Convert boolean to int
			devRec.put(KeyConstants.NetworkRecordKeys.HIDDEN_SSID, (mIsHidden == true) ? 1: 0);
		}catch(JSONException e){
			Log.e(TAG, "JSONException: " + e.getMessage());
		}
		return devRec;
	}

	public static NetworkRecord fromJson(JSONObject networkRecordObj)
	{
		NetworkRecord ret = null;
		if (networkRecordObj != null)
		{
			Builder networkRecordBuilder = (Builder) RecordFactory.createBuilder(RecordType.NETWORK);

			// optString returns "" for a missing key, so after fromJson these string fields are
			// empty rather than null, and they are written back as "" values.
			networkRecordBuilder.addSSID(networkRecordObj.optString(KeyConstants.NetworkRecordKeys.SSID))
					.addBSSID(networkRecordObj.optString(KeyConstants.NetworkRecordKeys.BSSID))
					.addSecurity(networkRecordObj.optString(KeyConstants.NetworkRecordKeys.SECURITY_TYPE))
					.addFrequency(networkRecordObj.optString(KeyConstants.NetworkRecordKeys.FREQUENCY))
					.addSignalStrength(networkRecordObj.optLong(KeyConstants.NetworkRecordKeys.SIGNAL_STRENGTH));

			// null validation for hidden_ssid field
			int hidden = networkRecordObj.optInt(KeyConstants.NetworkRecordKeys.HIDDEN_SSID);
			// Only exactly 1 counts as hidden; 0, a missing key (optInt gives 0) or any other
			// number such as 2 all give false.
			boolean hiddenSSIDFlag = (hidden == 1) ? true:false;
			networkRecordBuilder.addHidden(hiddenSSIDFlag);

			// add link speed only if it not empty.
			String linkSpeed = networkRecordObj.optString(KeyConstants.NetworkRecordKeys.LINK_SPEED);
			// When the check skips the value, mLinkSpeed stays null, so getJSONObject drops "ls"
			// instead of writing "". For example, input {"s":"home"} gives SSID "home", BSSID ""
			// and no link speed, and it serializes with "b":"" but without "ls".
			if(!StringUtil.isNullOrEmpty(linkSpeed))
			{
				networkRecordBuilder.addLinkSpeed(linkSpeed);
			}

			ret = networkRecordBuilder.build();
		}
		return ret;
	}
}
