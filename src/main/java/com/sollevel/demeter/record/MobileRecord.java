/*
 * Holds a roaming value and an optional cell record, writing them under the MobileRecordKey "rm"
 * and "cell" keys; fromJson reads them back through optInt and CellRecord.fromJson.
 */
package com.sollevel.demeter.record;

import com.sollevel.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

// Mobile record holding the roaming status and the cell record
public class MobileRecord extends Record
{
	private CellRecord mCellRecord;
	private int mRoamingValue;

	private static final String TAG = "OM.CellRecord";

	public MobileRecord(MobileRecord.Builder builder)
	{
		super(builder);
		mRoamingValue = builder.mRoamingValue;
		mCellRecord = builder.mCellRecord;
	}

	public static class Builder extends Record.Builder
	{
		private int mRoamingValue;
		private CellRecord mCellRecord;

		public MobileRecord.Builder addRoamingValue(int mRoaming)
		{
			this.mRoamingValue = mRoaming;
			return this;
		}

		public MobileRecord.Builder addCellRecord(CellRecord mCellRecord)
		{
			this.mCellRecord = mCellRecord;
			return this;
		}

		@Override
		public MobileRecord build(){
			return new MobileRecord(this);
		}
	}

	@Override
	public JSONObject getJSONObject(){
		JSONObject mobileRecord = new JSONObject();
		try
		{
			// Roaming is always written, as 0 if it was never set, while the cell record appears
			// only when one was added.
			mobileRecord.put(KeyConstants.MobileRecordKey.ROAMING_STATUS_RECORD, mRoamingValue);
			if (mCellRecord != null)
			{
				mobileRecord.put(KeyConstants.MobileRecordKey.CELL_RECORD, mCellRecord.getJSONObject());
			}

		} catch (JSONException e)
		{
			Log.e(TAG, "JSONException:", e.getMessage());
		}
		return mobileRecord;
	}

	public static MobileRecord fromJson(JSONObject mobileRecordObj)
	{
		MobileRecord ret = null;
		if (mobileRecordObj != null)
		{
			Builder builder = (Builder) RecordFactory.createBuilder(RecordType.MOBILE);
			// optInt gives 0 for a missing or non-numeric "rm", so such input reads the same as an
			// explicit 0.
			builder.addRoamingValue(mobileRecordObj.optInt(KeyConstants.MobileRecordKey.ROAMING_STATUS_RECORD));
			// optJSONObject gives null when "cell" is absent or not an object, and that null is
			// passed to CellRecord.fromJson.
			builder.addCellRecord(CellRecord.fromJson(mobileRecordObj.optJSONObject(KeyConstants.MobileRecordKey.CELL_RECORD)));
			ret = builder.build();
		}
		return ret;
	}
}
