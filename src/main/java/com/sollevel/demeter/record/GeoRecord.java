/*
 * Stores one location fix (coordinates, altitude, accuracy, bearing, speed, source and age) and
 * converts it to and from a JSON object with short keys. fromJson gets a builder from
 * RecordFactory, fills every field with org.json's opt readers, takes the inherited timestamp from
 * "t", and builds. getJSONObject writes the timestamp, source and age without a check, and the six
 * floating-point fields only when they are not NaN. Numeric coordinates and measures missing from
 * the input therefore stay missing on output, while a missing source or age comes back as the opt
 * reader's default.
 */
package com.sollevel.demeter.record;

import com.sollevel.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GeoRecord extends Record
{
	private static final String TAG = "OM.GeoRecord";
	private double mLatitude, mLongitude, mAltitude;
	/**
	 * fromJson fills these floats by casting optDouble's result, and a NaN double casts to a NaN
	 * float, so the NaN checks in getJSONObject still catch missing keys.
	 */
	private float mBearing, mAccuracy, mSpeed;
	private String mSource;
	private long mAge;

	public GeoRecord(Builder builder)
	{
		super(builder);
		
		this.mLatitude = builder.mLatitude;
		this.mLongitude = builder.mLongitude;
		this.mAccuracy = builder.mAccuracy;
		this.mSource = builder.mSource;
		this.mAge = builder.mAge;
		this.mAltitude = builder.mAltitude;
		this.mBearing = builder.mBearing;
		this.mSpeed = builder.mSpeed;
	}

	@Override
	public JSONObject getJSONObject()
	{
		JSONObject geoRec = new JSONObject();
		try
		{
			// mTimeStamp comes from Record and is written first, without any check.
			geoRec.put("t", this.mTimeStamp);
			// A NaN value, as fromJson yields for a missing key, would make put throw, so that key
			// is left out and the other fields are still written.
			if (!Double.isNaN(this.mLatitude)) geoRec.put("lt", this.mLatitude);
			if (!Double.isNaN(this.mLongitude)) geoRec.put("lg", this.mLongitude);
			if (!Float.isNaN(this.mAccuracy)) geoRec.put("a", this.mAccuracy);
			// Source and age have no guard; with org.json, putting a null source removes the "s"
			// key rather than writing a null value.
			geoRec.put("s", this.mSource);
			geoRec.put("ag", this.mAge);
			if (!Double.isNaN(this.mAltitude)) geoRec.put("alt", this.mAltitude);
			if (!Float.isNaN(this.mBearing)) geoRec.put("br", this.mBearing);
			if (!Float.isNaN(this.mSpeed)) geoRec.put("sp", this.mSpeed);
		}
		catch (JSONException e)
		{
			Log.e(TAG, "JSONException:", e.getMessage());
		}

		return geoRec;
	}

	public static GeoRecord fromJson(JSONObject geoRecordObj)
	{
		GeoRecord geoRecord = null;
		if (geoRecordObj != null)
		{
			GeoRecord.Builder geoRecordBuilder = (GeoRecord.Builder) RecordFactory.createBuilder(RecordType.GEOPOINT);
			// optLong returns 0 for a missing "ag" or "t", and optString returns its default for a
			// missing "s", so these fields never carry the NaN marker the other fields use.
			geoRecordBuilder
					.addLatitude(geoRecordObj.optDouble("lt"))
					.addLongitude(
							geoRecordObj.optDouble("lg"))
					.addSource(geoRecordObj.optString("s"))
					.addAccuracy((float) geoRecordObj.optDouble("a"))
					.addAge(geoRecordObj.optLong("ag"))
					.addAltitude(geoRecordObj.optDouble("alt"))
					.addBearing((float) geoRecordObj.optDouble("br"))
					.addSpeed((float) geoRecordObj.optDouble("sp"))
					.addTimeStamp(geoRecordObj.optLong("t"));
			geoRecord = geoRecordBuilder.build();
		}
		return geoRecord;
	}

	public static class Builder extends Record.Builder
	{
		/**
		 * Unset numeric fields default to zero rather than NaN, so a record made by a builder
		 * writes zeros for fields whose setters were not called.
		 */
		private double mLatitude, mLongitude, mAltitude;
		private float mBearing, mAccuracy, mSpeed;
		private String mSource;
		private long mAge;
		
		public Builder()
		{
		}
		
		public GeoRecord.Builder addLatitude(Double lat)
		{
			this.mLatitude = lat;
			return this;
		}
				
		public GeoRecord.Builder addLongitude(Double lon)
		{
			this.mLongitude = lon;
			return this ;
		}

		public GeoRecord.Builder addAccuracy(float accuracy)
		{
			this.mAccuracy = accuracy;
			return this ;
		}	
		
		public GeoRecord.Builder addSource(String source)
		{
			this.mSource = source ;
			return this ;
		}		
		
		public GeoRecord.Builder addAge(long age)
		{
			this.mAge = age ;
			return this ;
		}		

		public GeoRecord.Builder addAltitude(double altitude)
		{
			this.mAltitude = altitude ;
			return this ;
		}				

		public GeoRecord.Builder addBearing(float bearing)
		{
			this.mBearing = bearing ;
			return this ;
		}				

		public GeoRecord.Builder addSpeed(float speed)
		{
			this.mSpeed = speed ;
			return this ;
		}	
	
		@Override
		public GeoRecord build()
		{
			return new GeoRecord(this);
		}
	}
	
}
