/*
 * Holds a device's install, product, OS, network and profile identifiers as strings and turns them
 * into a compact JSON object with short keys. Values are set one at a time on the nested Builder,
 * whose setters each store one string and return the builder for chaining. build then copies every
 * field into a new record through the private constructor, so the Builder is the only way to
 * create one. Output is one-way here: getJSONObject writes fixed keys for most fields, and adds
 * the network, IME, MAC and carrier-number keys only when they are non-empty (the carrier number
 * must also be non-zero).
 */
package com.sollevel.demeter.record;

import com.sollevel.util.Log;
import com.sollevel.util.NumberUtil;
import com.sollevel.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceRecord extends Record
{
	private String mInstallId;
	private String mProductName;
	private String mProductVersion;
	private String mLanguage;
	private String mOS;
	private String mOSVersion;
	private String mMacAddress;
	private String mProfileId;
	private String mProfileVersion;
	private String mNetworkName;
	private String mIME;
	private String mMobCarrierNum; 
	private String mManufacturerName;
	private String mModel;
	private String mSDKVersion;
	private String mApplicationId; // Application Id
	private static String TAG = "DeviceRecord";

	/**
	 * Creates the device record from the values collected in the builder.
	 * @param mBuilder
	 */
    private DeviceRecord(DeviceRecord.Builder mBuilder){
        // Passes the builder to Record so its shared state is set up there; mTimeStamp, written
        // below as "t", is inherited from Record.
        super(mBuilder);
        this.mOS = mBuilder.os;
        this.mOSVersion = mBuilder.osVersion;
        this.mInstallId          = mBuilder.installId;
        this.mProductName        = mBuilder.productName;
        this.mProductVersion     = mBuilder.productVersion;
        this.mLanguage 			 = mBuilder.language;
        this.mMacAddress 		 = mBuilder.macAddress;
        this.mProfileId			 = mBuilder.profileId;
        this.mProfileVersion 	 = mBuilder.profileVersion;
        this.mNetworkName 		 = mBuilder.networkName;
        this.mIME 				 = mBuilder.ime;
        this.mMobCarrierNum		 = mBuilder.mobCarrierNum;
        this.mManufacturerName 	 = mBuilder.manufacturerName;
        this.mModel 			 = mBuilder.model;
        this.mSDKVersion 		 = mBuilder.sdkVersion;
        this.mApplicationId 	 = mBuilder.applicationId;
       
	}
	
	@Override
	public JSONObject getJSONObject(){
		// A fresh object is built on every call, so the result reflects the fields as they are at
		// call time.
		JSONObject devRec = new JSONObject();
		try{
			devRec.put("t",mTimeStamp);
			// Required fields go through StringUtil.null2Empty, so their keys are written even
			// when the builder never set them; the optional fields below are instead left out when
			// StringUtil.isNullOrEmpty is true.
			devRec.put("iid", StringUtil.null2Empty(this.mInstallId));
			devRec.put("mfg", StringUtil.null2Empty(this.mManufacturerName));
			devRec.put("ml", StringUtil.null2Empty(this.mModel));
			devRec.put("pn", StringUtil.null2Empty(this.mProductName));
			devRec.put("pv", StringUtil.null2Empty(this.mProductVersion));
			devRec.put("lang", StringUtil.null2Empty(this.mLanguage));
			devRec.put("os", StringUtil.null2Empty(this.mOS));
			devRec.put("osv", StringUtil.null2Empty(this.mOSVersion));
			if(!StringUtil.isNullOrEmpty(mMacAddress))
			{
				devRec.put("cmac", this.mMacAddress);
			}
			devRec.put("plid", StringUtil.null2Empty(this.mProfileId));
			devRec.put("plv", StringUtil.null2Empty(this.mProfileVersion));
			devRec.put("sdkv", StringUtil.null2Empty(this.mSDKVersion));
			devRec.put("apid", StringUtil.null2Empty(this.mApplicationId));
			if(!StringUtil.isNullOrEmpty(mNetworkName))
			{
				devRec.put("n", this.mNetworkName);
			}
			
			if(!StringUtil.isNullOrEmpty(mIME))
			{
				devRec.put("ime", this.mIME);
			}
			
			if(!StringUtil.isNullOrEmpty(mMobCarrierNum))
			{
				// The carrier number is parsed with NumberUtil.getLong and written as a number,
				// not a string; a parsed result of 0 is dropped, so for example "0" gives no mcn
				// key while "310260" gives "mcn": 310260.
				long nCarrierNum = NumberUtil.getLong(this.mMobCarrierNum);
				if(nCarrierNum != 0)
				{
					devRec.put("mcn", nCarrierNum);
				}
			}
			
		}				
		catch (JSONException e){
			// A failed put is only logged; the object is still returned with whatever keys were
			// added before the failure.
			Log.e(TAG, "JSONException: " + e.getMessage());
		}
		return devRec;		
	}

	/**
	 * Every field starts null, and a setter that is never called leaves it null for getJSONObject
	 * to pass through null2Empty or skip; calling a setter again replaces the earlier value.
	 */
	public static class Builder extends Record.Builder
	{
		private String installId, productName, productVersion,
		language, os, osVersion, macAddress, profileId, profileVersion,
		networkName, ime,  mobCarrierNum,
		manufacturerName, model, sdkVersion, applicationId;

		
		public Builder()
		{
			
		}
		public DeviceRecord.Builder addInstallId (String id){
			this.installId = id;
			return this;
		}
		
		public DeviceRecord.Builder addProductName (String name){
			this.productName = name;
			return this;
		}
		
		public DeviceRecord.Builder addProductVersion (String version){
			this.productVersion = version;
			return this;
		}
		
		public DeviceRecord.Builder addLanguage (String language){
			this.language = language;
			return this;
		}
		public DeviceRecord.Builder addOS(String os)
		{
			this.os = os;
			return this;
		}		
		public DeviceRecord.Builder addOSVersion(String osver)
		{
			this.osVersion = osver;
			return this;
		}
		
		public DeviceRecord.Builder addMacAddress(String mac)
		{
			this.macAddress = mac;
			return this;
		}				
		public DeviceRecord.Builder addProfileId(String profileId)
		{
			this.profileId = profileId;
			return this;
		}
		
		public DeviceRecord.Builder addProfileVersion(String profileVersion)
		{
			this.profileVersion = profileVersion;
			return this;
		}
		
		public DeviceRecord.Builder addNetworkName(String networkName)
		{
			this.networkName = networkName;
			return this;
		}
		
		public DeviceRecord.Builder addIME(String ime)
		{
			this.ime = ime;
			return this;
		}
		
		public DeviceRecord.Builder addMobileCarrierNumber(String mcn)
		{
			this.mobCarrierNum = mcn;
			return this;
		}
		
		public DeviceRecord.Builder addManufacturerName(String mfgName)
		{
			this.manufacturerName = mfgName;
			return this;
		}
		
		public DeviceRecord.Builder addModelName(String modelName)
		{
			this.model = modelName;
			return this;
		}
		
		public DeviceRecord.Builder addSdkVersion(String sdkVersion)
		{
			this.sdkVersion = sdkVersion;
			return this;
		}
		
		public DeviceRecord.Builder addApplicationId(String applicationId)
		{
			this.applicationId = applicationId;
			return this;
		}
		
		
		@Override
		public DeviceRecord build(){
			// Each call creates a new record from the builder's current values, so one builder can
			// produce several records.
			return new DeviceRecord(this);
		}
		
	}

}
