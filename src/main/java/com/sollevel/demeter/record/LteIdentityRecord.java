/*
 * Carries seven LTE cell identity numbers as doubles and converts them to and from a flat JSON
 * object keyed by the GSMIdentityRecordKeys strings. fromJson gets a Builder from RecordFactory,
 * fills it with optDouble values and calls build, whose constructor copies every Builder field.
 * getJSONObject writes each value through putFinite. A key missing on input therefore becomes NaN
 * and is missing again on output, while the other keys survive the round trip.
 */
package com.sollevel.demeter.record;

import com.sollevel.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class LteIdentityRecord extends Record
{
	/**
	 * Unset doubles default to 0.0, so a Builder field that is never given a value is written as
	 * 0. A key absent from fromJson input is different: it becomes NaN and is left out.
	 */
	private double mCellId;
	private double mAreaCode;
	private double mCountryCode;
	private double mNetworkCode;
	private double mPhysicalCellId;
	private double mTrackingAreaCode;
	private double mScramblingCode;
	private static final String TAG = "OM.GSMIdentityRecord";


	public LteIdentityRecord(Builder builder)
	{
		super(builder);
		mCellId = builder.mCellId;
		mAreaCode = builder.mAreaCode;
		mCountryCode = builder.mCountryCode;
		mNetworkCode = builder.mNetworkCode;
		mPhysicalCellId = builder.mPhysicalCellId;
		mTrackingAreaCode = builder.mTrackingAreaCode;
		mScramblingCode = builder.mScramblingCode;
	}

	public static class Builder extends Record.Builder
	{
		private double mCellId;
		private double mAreaCode;
		private double mCountryCode;
		private double mNetworkCode;
		private double mPhysicalCellId;
		private double mTrackingAreaCode;
		private double mScramblingCode;

		/**
		 * The Double argument is unboxed into the field, so a null argument throws
		 * NullPointerException. fromJson passes a primitive from optDouble, which is boxed and
		 * then unboxed again.
		 */
		public Builder addCellId(Double cid){
			this.mCellId = cid;
			return this;
		}

		public Builder addAreaCode(Double areacode){
			this.mAreaCode = areacode;
			return this;
		}

		public Builder addCountryCode(double countryCode)
		{
			this.mCountryCode = countryCode;
			return this;
		}

		public Builder addNetworkCode(double networkCode)
		{
			this.mNetworkCode = networkCode;
			return this;
		}

		public Builder addPhysicalCellId(double cid)
		{
			this.mPhysicalCellId = cid;
			return this;
		}

		public Builder addTrackingAreaCode(double trackingCode)
		{
			this.mTrackingAreaCode = trackingCode;
			return this;
		}

		public Builder addScramblingCode(double scramblingCode)
		{
			this.mScramblingCode = scramblingCode;
			return this;
		}

		@Override public LteIdentityRecord build(){
			return new LteIdentityRecord(this);
		}
	}

	@Override
	public JSONObject getJSONObject(){
		JSONObject idRecord = new JSONObject();

		// org.json rejects NaN and infinite values with JSONException, so such fields are left
		// out and the remaining keys are still written.
		try{
			putFinite(idRecord, KeyConstants.GSMIdentityRecordKeys.CELL_IDENTITY, mCellId);
			putFinite(idRecord, KeyConstants.GSMIdentityRecordKeys.AREA_CODE, mAreaCode);
			putFinite(idRecord, KeyConstants.GSMIdentityRecordKeys.COUNTRY_CODE, mCountryCode);
			putFinite(idRecord, KeyConstants.GSMIdentityRecordKeys.NETWORK_CODE, mNetworkCode);
			putFinite(idRecord, KeyConstants.GSMIdentityRecordKeys.PHYSICAL_CODE, mPhysicalCellId);
			putFinite(idRecord, KeyConstants.GSMIdentityRecordKeys.TRACKING_CODE, mTrackingAreaCode);
			putFinite(idRecord, KeyConstants.GSMIdentityRecordKeys.SCRAMBLING_CODE, mScramblingCode);
		}catch (JSONException e)
		{
			Log.e(TAG, "JSONException:", e.getMessage());
		}

		return idRecord;
	}

	/**
	 * For example, 310.0 is stored under its key, while NaN or either infinity adds nothing.
	 * getJSONObject thus drops single fields instead of losing the whole object to an exception.
	 */
	private static void putFinite(JSONObject obj, String key, double value) throws JSONException
	{
		if (!Double.isNaN(value) && !Double.isInfinite(value)) {
			obj.put(key, value);
		}
	}

	/**
	 * Returns null only when the argument is null. Any non-null object, even an empty one, yields
	 * a record; for {} all seven fields are NaN and the record serializes back to {}.
	 */
	public static LteIdentityRecord fromJson(JSONObject identityRecordObj)
	{
		LteIdentityRecord ret = null;
		if (identityRecordObj != null) {

			// The cast needs RecordFactory to return an LteIdentityRecord.Builder for LTEIDENTITY;
			// any other Builder type raises ClassCastException here.
			Builder builder = (Builder) RecordFactory.createBuilder(RecordType.LTEIDENTITY);
			// optDouble gives NaN for a missing or non-numeric key. A partial input therefore
			// builds a record whose getJSONObject leaves out only such keys.
			builder.addCellId(identityRecordObj.optDouble(KeyConstants.GSMIdentityRecordKeys.CELL_IDENTITY));
			builder.addAreaCode(identityRecordObj.optDouble(KeyConstants.GSMIdentityRecordKeys.AREA_CODE));
			builder.addCountryCode(identityRecordObj.optDouble(KeyConstants.GSMIdentityRecordKeys.COUNTRY_CODE));
			builder.addNetworkCode(identityRecordObj.optDouble(KeyConstants.GSMIdentityRecordKeys.NETWORK_CODE));
			builder.addPhysicalCellId(identityRecordObj.optDouble(KeyConstants.GSMIdentityRecordKeys.PHYSICAL_CODE));
			builder.addTrackingAreaCode(identityRecordObj.optDouble(KeyConstants.GSMIdentityRecordKeys.TRACKING_CODE));
			builder.addScramblingCode(identityRecordObj.optDouble(KeyConstants.GSMIdentityRecordKeys.SCRAMBLING_CODE));

			ret = builder.build();
		}
		return ret;
	}

}
