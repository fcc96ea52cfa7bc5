/*
 * Holds three GSM signal measurements (strength, level and ASU level) as doubles and converts them
 * to and from JSON under the keys "ss", "ll" and "asu". fromJson reads each key with optDouble, so
 * a missing key becomes NaN, and getJSONObject writes only the values that are not NaN. GSMRecord
 * nests the result under "sig".
 */
package com.sollevel.demeter.record;

import com.sollevel.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GSMSignalRecord extends Record
{
	private static final String TAG = "OM.ScanRecord";

	/**
	 * NaN marks a key that was absent when read from JSON; a builder setter that was never called
	 * leaves 0.0, which is written out.
	 */
	private double mSignalStrength, mSignalLevel, mAsuSignalLevel;

	public GSMSignalRecord(GSMSignalRecord.Builder builder)
	{
		super(builder);
		this.mSignalStrength = builder.mSignalStrength;
		this.mSignalLevel = builder.mSignalLevel;
		this.mAsuSignalLevel = builder.mAsuSignalLevel;
	}

	@Override
	public JSONObject getJSONObject()
	{
		JSONObject signalRecord = new JSONObject();
		try
		{
			// A NaN value, as fromJson produces for a missing key, would make put throw, so that
			// key is left out and the other keys are still written.
			if (!Double.isNaN(this.mSignalStrength)) signalRecord.put("ss", this.mSignalStrength);
			if (!Double.isNaN(this.mSignalLevel)) signalRecord.put("ll", this.mSignalLevel);
			if (!Double.isNaN(this.mAsuSignalLevel)) signalRecord.put("asu", this.mAsuSignalLevel);
		}
		catch (JSONException e)
		{
			Log.e(TAG, "Exception:", e.getMessage());
		}

		return signalRecord;
	}

	public static GSMSignalRecord fromJson(JSONObject gsmRecordObj)
	{
		// Null in gives null out, which lets GSMRecord pass a missing "sig" through without its
		// own check.
		GSMSignalRecord gsmSignalRecord = null;
		if (gsmRecordObj != null)
		{
			// The cast requires the factory to return this builder type for GSMSIGNAL.
			GSMSignalRecord.Builder gsmSignalRecordBuilder = (GSMSignalRecord.Builder) RecordFactory.createBuilder(RecordType.GSMSIGNAL);
			// For example {"ss": -85} yields strength -85.0 with NaN level and ASU level, so only
			// "ss" is written back by getJSONObject.
			gsmSignalRecordBuilder.addSignalLevel(gsmRecordObj.optDouble("ll"));
			gsmSignalRecordBuilder.addAsuSignalLevel(gsmRecordObj.optDouble("asu"));
			gsmSignalRecordBuilder.addSignalStrength(gsmRecordObj.optDouble("ss"));
			gsmSignalRecord = gsmSignalRecordBuilder.build();
		}
		return gsmSignalRecord;
	}

	public static class Builder extends Record.Builder
	{
		private double mSignalStrength, mSignalLevel, mAsuSignalLevel;
		
		public GSMSignalRecord.Builder addSignalStrength(double signalStrength)
		{
			this.mSignalStrength = signalStrength;
			return this;
		}

		public GSMSignalRecord.Builder addSignalLevel(double signalLevel)
		{
			this.mSignalLevel = signalLevel;
			return this;
		}

		public GSMSignalRecord.Builder addAsuSignalLevel(double asuSignalLevel)
		{
			this.mAsuSignalLevel = asuSignalLevel;
			return this;
		}

		@Override
		public GSMSignalRecord build()
		{
			return new GSMSignalRecord(this);
		}
	}
}
