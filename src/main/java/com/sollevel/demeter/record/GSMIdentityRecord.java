/*
 * Carries seven cell identity values (area, cell, country and network codes, physical cell id,
 * tracking area and scrambling code) as doubles, and converts them to and from a JSON object with
 * short keys. fromJson gets a builder from RecordFactory and fills all seven fields with
 * optDouble, which yields NaN for a missing or non-numeric key, then builds the record.
 * getJSONObject writes only the fields that are not NaN. A record read from JSON therefore writes
 * back just the keys whose values parsed as numbers, and GSMRecord nests the result under "it".
 */
package com.sollevel.demeter.record;

import com.sollevel.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GSMIdentityRecord extends Record
{
	private static final String TAG="OM.GSMIdentityRecord";

	/**
	 * NaN means the key was absent when read from JSON; a builder setter that was never called
	 * leaves 0.0 instead, and only NaN stops a key from being written.
	 */
	private double mAreaCode, mCellId, mCountryCode, mNetworkCode, mPhysicalCellId, mTrackingAreaCode, mScramblingCode;

	/**
	 * Public, unlike DeviceRecord's constructor, so a record can be made from a builder directly
	 * as well as through build.
	 */
	public GSMIdentityRecord(GSMIdentityRecord.Builder builder)
	{
		super(builder);
		this.mCellId = builder.mCellId;
		this.mAreaCode = builder.mAreaCode;
		this.mCountryCode = builder.mCountryCode;
		this.mNetworkCode = builder.mNetworkCode;
		this.mPhysicalCellId = builder.mPhysicalCellId;
		this.mTrackingAreaCode = builder.mTrackingAreaCode;
		this.mScramblingCode = builder.mScramblingCode;
	}

	@Override
	public JSONObject getJSONObject()
	{
		JSONObject idRecord = new JSONObject();
		try
		{
			// org.json rejects NaN and infinite doubles in put. A field read from a missing key
			// is NaN, so its key is left out here and the other keys are still written.
			if (!Double.isNaN(this.mCellId)) idRecord.put("ci", this.mCellId);
			if (!Double.isNaN(this.mAreaCode)) idRecord.put("lac", this.mAreaCode);
			if (!Double.isNaN(this.mCountryCode)) idRecord.put("mc", this.mCountryCode);
			if (!Double.isNaN(this.mNetworkCode)) idRecord.put("mn", this.mNetworkCode);
			if (!Double.isNaN(this.mPhysicalCellId)) idRecord.put("pci", this.mPhysicalCellId);
			if (!Double.isNaN(this.mTrackingAreaCode)) idRecord.put("tac", this.mTrackingAreaCode);
			if (!Double.isNaN(this.mScramblingCode)) idRecord.put("psc", this.mScramblingCode);
		}
		catch (JSONException e)
		{
			Log.e(TAG, "JSONException:", e.getMessage());
		}

		return idRecord;
	}

	public static GSMIdentityRecord fromJson(JSONObject gsmSignalIdentityObj)
	{
		// Null input returns null, so callers such as GSMRecord.fromJson can pass optJSONObject's
		// result straight in.
		GSMIdentityRecord gsmIdentityRecord = null;
		if (gsmSignalIdentityObj != null)
		{
			// The cast holds only while the factory returns this builder type for GSMIDENTITY; otherwise it
			// throws ClassCastException.
			GSMIdentityRecord.Builder gsmIdRecordBuilder = (GSMIdentityRecord.Builder) RecordFactory
					.createBuilder(RecordType.GSMIDENTITY);
			// Each key is read on its own; for example {"ci": 12345, "mc": 310} gives cell id
			// 12345.0, country code 310.0 and NaN for the other five fields.
			gsmIdRecordBuilder.addCellId(gsmSignalIdentityObj.optDouble("ci"));
			gsmIdRecordBuilder.addAreaCode(gsmSignalIdentityObj.optDouble("lac"));
			gsmIdRecordBuilder.addCountryCode(gsmSignalIdentityObj.optDouble("mc"));
			gsmIdRecordBuilder.addNetworkCode(gsmSignalIdentityObj.optDouble("mn"));
			gsmIdRecordBuilder.addPhysicalCellId(gsmSignalIdentityObj.optDouble("pci"));
			gsmIdRecordBuilder.addTrackingAreaCode(gsmSignalIdentityObj.optDouble("tac"));
			gsmIdRecordBuilder.addScramblingCode(gsmSignalIdentityObj.optDouble("psc"));
			gsmIdentityRecord = gsmIdRecordBuilder.build();
		}
		return gsmIdentityRecord;
	}

	public static class Builder extends Record.Builder
	{
		/**
		 * Unset fields default to 0.0, so a record from a builder that skips a setter writes zero
		 * for that key instead of leaving it out.
		 */
		private double 	mTrackingAreaCode, mAreaCode, mNetworkCode, 
						mCellId, mCountryCode, mPhysicalCellId, mScramblingCode;
		
		public GSMIdentityRecord.Builder addCellId(Double cellId)
		{
			this.mCellId = cellId ;
			return this;
		}

		public GSMIdentityRecord.Builder addAreaCode(Double areaCode)
		{
			this.mAreaCode = areaCode;
			return this;
		}

		public GSMIdentityRecord.Builder addCountryCode(double countryCode)
		{
			this.mCountryCode = countryCode;
			return this;
		}

		public GSMIdentityRecord.Builder addNetworkCode(double networkCode)
		{
			this.mNetworkCode = networkCode;
			return this;
		}

		public GSMIdentityRecord.Builder addPhysicalCellId(double physicalCellId)
		{
			this.mPhysicalCellId = physicalCellId;
			return this;
		}

		public GSMIdentityRecord.Builder addTrackingAreaCode(double trackingCode)
		{
			this.mTrackingAreaCode = trackingCode;
			return this;
		}

		public GSMIdentityRecord.Builder addScramblingCode(double scramblingCode)
		{
			this.mScramblingCode = scramblingCode;
			return this;
		}
		@Override
		public GSMIdentityRecord build()
		{
			// No value is checked here; NaN and any other double are stored as given.
			return new GSMIdentityRecord(this);
		}
	}
}
