package com.sollevel.demeter.record;

import com.sollevel.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class LteSignalRecord extends Record
{
	/**
	 * Fields never set on the builder stay 0.0.
	 */
	private double mSignalStrength;
	private double mSignalLevel;
	private double mAsuSignalLevel;
	private static final String TAG = "OM.ScanRecord";

	public LteSignalRecord(Builder builder)
	{
		super(builder);
		mSignalStrength = builder.mSignalStrength;
		mSignalLevel = builder.mSignalLevel;
		mAsuSignalLevel = builder.mAsuSignalLevel;
	}

	public static class Builder extends Record.Builder
	{
		private double mSignalStrength;
		private double mSignalLevel;
		private double mAsuSignalLevel;

		public Builder addSignalStrength(double signal){
			this.mSignalStrength = signal;
			return this;
		}

		public Builder addSignalLevel(double signalLevel){
			this.mSignalLevel = signalLevel;
			return this;
		}

		public Builder addAsuSignalLevel(double asulevel){
			this.mAsuSignalLevel = asulevel;
			return this;
		}

		@Override public LteSignalRecord build(){
			return new LteSignalRecord (this);
		}
	}

	@Override public JSONObject getJSONObject(){
		JSONObject signalRecord = new JSONObject();

		try{
			// A NaN or infinite value would make put throw, so such a value is left out and the
			// other keys are still written.
			if (!Double.isNaN(mSignalStrength) && !Double.isInfinite(mSignalStrength))
				signalRecord.put(KeyConstants.GSMSignalRecordKey.SIGNAL_STRENGTH, mSignalStrength);
			if (!Double.isNaN(mSignalLevel) && !Double.isInfinite(mSignalLevel))
				signalRecord.put(KeyConstants.GSMSignalRecordKey.SIGNAL_LEVEL, mSignalLevel);
			if (!Double.isNaN(mAsuSignalLevel) && !Double.isInfinite(mAsuSignalLevel))
				signalRecord.put(KeyConstants.GSMSignalRecordKey.SIGNAL_STRENGTH_ASU, mAsuSignalLevel);
		}catch (JSONException e)
		{
			Log.e(TAG, "Exception:", e.getMessage());
		}

		return signalRecord;
	}

	public static LteSignalRecord fromJson(JSONObject signalRecordObj)
	{
		LteSignalRecord ret = null;
		if (signalRecordObj != null) {

			// The cast needs RecordFactory to return an LteSignalRecord.Builder for this id.
			Builder builder = (Builder) RecordFactory.createBuilder(RecordType.LTESIGNAL);
			// optDouble gives NaN for a missing key, which getJSONObject then leaves out.
			// The setters can run in any order because each sets only its own
			// field.
			builder.addSignalLevel(signalRecordObj.optDouble(KeyConstants.GSMSignalRecordKey.SIGNAL_LEVEL));
			builder.addAsuSignalLevel(signalRecordObj.optDouble(KeyConstants.GSMSignalRecordKey.SIGNAL_STRENGTH_ASU));
			builder.addSignalStrength(signalRecordObj.optDouble(KeyConstants.GSMSignalRecordKey.SIGNAL_STRENGTH));

			ret = builder.build();
		}
		return ret;
	}
}
