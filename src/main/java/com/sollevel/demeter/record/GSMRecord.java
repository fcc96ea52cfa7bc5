/*
 * Groups a GSM signal record and a GSM identity record into one JSON object, nested under "sig"
 * and "it". fromJson reads each nested object with optJSONObject, which gives null when the key is
 * missing or not an object, and hands it to that child's fromJson, which returns null for null
 * input. getJSONObject skips null children. So input holding only "sig" becomes a record with no
 * identity part, and its JSON output has no "it" key.
 */
package com.sollevel.demeter.record;

import com.sollevel.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GSMRecord extends Record
{
	private static final String TAG = "OM.GSMRecord";

	private GSMSignalRecord  mSignalRecord;
	private GSMIdentityRecord mIdentityRecord;
	
	public GSMRecord(GSMRecord.Builder builder)
	{
		super(builder);
		this.mSignalRecord = builder.mSignalRecord;
		this.mIdentityRecord = builder.mIdentityRecord;
	}

	@Override
	public JSONObject getJSONObject()
	{
		JSONObject gsmRecord = new JSONObject();
		try
		{
			if (mSignalRecord != null)
				gsmRecord.put("sig", mSignalRecord.getJSONObject());
			if (mIdentityRecord != null)
				gsmRecord.put("it", mIdentityRecord.getJSONObject());
		}
		catch (JSONException e)
		{
			Log.e(TAG, "Exception:", e.getMessage());
		}

		return gsmRecord;
	}

	public static GSMRecord fromJson(JSONObject gsmRecordObj) 
	{
		GSMRecord gsmRecord = null;
		if (gsmRecordObj != null)
		{
			GSMRecord.Builder gsmRecordBuilder = (GSMRecord.Builder) RecordFactory.createBuilder(RecordType.GSM);
			gsmRecordBuilder.addSignalRecord(GSMSignalRecord.fromJson(gsmRecordObj.optJSONObject("sig")));
			gsmRecordBuilder.addIdentityRecord(GSMIdentityRecord.fromJson(gsmRecordObj.optJSONObject("it")));
			gsmRecord = gsmRecordBuilder.build();
		}
		return gsmRecord;
	}

	public static class Builder extends Record.Builder
	{
		private GSMSignalRecord  mSignalRecord;
		private GSMIdentityRecord mIdentityRecord;
		
		public GSMRecord.Builder addSignalRecord(GSMSignalRecord signalRecord)
		{
			this.mSignalRecord = signalRecord;
			return this;
		}
		
		public GSMRecord.Builder addIdentityRecord(GSMIdentityRecord identityRecord)
		{
			this.mIdentityRecord = identityRecord;
			return this;
		}
		
		@Override
		public GSMRecord build()
		{
			return new GSMRecord(this);
		}
	}
}
