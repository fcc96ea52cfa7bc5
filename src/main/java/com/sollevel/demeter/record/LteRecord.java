/*
 * Pairs an LTE signal record with an LTE identity record and nests their JSON objects under the
 * CellRecordKey signal and identity keys. fromJson rebuilds each child with that child's own
 * fromJson, so a missing child stays null and getJSONObject omits it again.
 */
package com.sollevel.demeter.record;

import com.sollevel.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class LteRecord extends Record
{
	private LteSignalRecord mSignalRecord;
	private LteIdentityRecord mIdentityRecord;
	private static final String TAG = "OM.GSMRecord";

	public LteRecord(Builder builder){
		super(builder);
		mSignalRecord = builder.mSignalRecord;
		mIdentityRecord = builder.mIdentityRecord;
	}

	public static class Builder extends Record.Builder
	{
		private LteSignalRecord mSignalRecord;
		private LteIdentityRecord mIdentityRecord;
		public Builder addSignalRecord(LteSignalRecord signalRecord){
			this.mSignalRecord = signalRecord;
			return this;
		}

		public Builder addIdentityRecord(LteIdentityRecord identityRecord){
			this.mIdentityRecord = identityRecord;
			return this;
		}

		@Override public LteRecord build(){
			return new LteRecord(this);
		}
	}

	@Override public JSONObject getJSONObject(){
		JSONObject gsmRecord = new JSONObject();

		try{
			// Each child is written only when present, so a record with neither child yields {}.
			if (mSignalRecord != null)
			{
				gsmRecord.put(KeyConstants.CellRecordKey.SIGNAL_RECORD, mSignalRecord.getJSONObject());
			}
			if (mIdentityRecord != null)
			{
				gsmRecord.put(KeyConstants.CellRecordKey.IDENTITY_RECORD, mIdentityRecord.getJSONObject());
			}
		}catch (JSONException e)
		{
			Log.e(TAG, "Exception:", e.getMessage());
		}


		return gsmRecord;
	}

	public static LteRecord fromJson(JSONObject lteRecordObj)
	{
		LteRecord ret = null;
		if (lteRecordObj != null) {

			Builder builder = (Builder) RecordFactory.createBuilder(RecordType.LTE);
			// optJSONObject returns null when the key is missing or its value is not an object,
			// and the child's fromJson then returns null.
			builder.addSignalRecord(LteSignalRecord.fromJson(lteRecordObj.optJSONObject(KeyConstants.CellRecordKey.SIGNAL_RECORD)));
			builder.addIdentityRecord(LteIdentityRecord.fromJson(lteRecordObj.optJSONObject(KeyConstants.CellRecordKey.IDENTITY_RECORD)));

			ret = builder.build();
		}
		return ret;
	}


}
