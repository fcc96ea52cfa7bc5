/*
 * Holds a detected-activity code and a confidence value as ints and converts them to and from JSON
 * under the ActivityRecordKey "da" and "cf" keys.
 */
package com.sollevel.demeter.record;

import com.sollevel.jsonlog.activation.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class MotionActivityRecord extends Record {
	/**
	 * Both fields default to 0 when the Builder is not given a value.
	 */
	private int mDetectedActivity;
	private int mConfidence;

	private static String TAG = "OM.ActivityRecord";

	public MotionActivityRecord(Builder builder) {
		super(builder);
		mDetectedActivity = builder.detectedActivity;
		mConfidence = builder.confidence;
	}

	public static class Builder extends Record.Builder {
		private int detectedActivity;
		private int confidence;


		public Builder addDetectedActivity(int detectedActivity) {
			this.detectedActivity = detectedActivity;
			return this;
		}

		public Builder addConfidence(int confidence) {
			this.confidence = confidence;
			return this;
		}

		@Override
		public MotionActivityRecord build() {

			return new MotionActivityRecord(this);
		}
	}

	@Override
	public JSONObject getJSONObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			// Both keys are always written, even when the values were never set.
			jsonObject.put(KeyConstants.ActivityRecordKey.DETECTED_ACTIVITY,mDetectedActivity);
			jsonObject.put(KeyConstants.ActivityRecordKey.CONFIDENCE,mConfidence);
		} catch(JSONException ex){
			Log.e(TAG, "JSONException:", ex.getMessage());
		}
		return jsonObject;
	}

	/**
	 * Retrieve {@link MotionActivityRecord} object from JSON object
	 * @param motionRecordObj JSON object holding the record, may be null
	 * @return the record, or null if motionRecordObj is null
	 */
	public static MotionActivityRecord fromJson(JSONObject motionRecordObj)
	{
		MotionActivityRecord ret = null;

		if (motionRecordObj != null)
		{
			// Unlike the other records' fromJson, this one creates the Builder directly rather
			// than through RecordFactory.
			Builder builder = new MotionActivityRecord.Builder();

			// optInt yields 0 for a missing or non-numeric key, so {} builds a record with both
			// values 0.
			builder.addDetectedActivity(motionRecordObj.optInt(KeyConstants.ActivityRecordKey.DETECTED_ACTIVITY))
					.addConfidence(motionRecordObj.optInt(KeyConstants.ActivityRecordKey.CONFIDENCE));

			ret = builder.build();
		}
		return ret;
	}
}
