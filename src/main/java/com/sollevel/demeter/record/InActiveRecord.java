/*
 * Bundles a device record with optional lists of scan records and cell-usage records into one JSON
 * object. The Builder stores the device record and the two lists by reference, and build hands
 * them to the private constructor unchanged, so later edits to a list show in the next
 * getJSONObject call. getJSONObject writes the device under "dv", the scans as an array under
 * "scans", and the usage records as an array wrapped in an object, {"usg": {"cellusg": [...]}}.
 * Each list key is written only when its list is non-null and non-empty.
 */
package com.sollevel.demeter.record;

import com.sollevel.util.Log;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InActiveRecord extends Record
{
	private static final String TAG = "OM.InActiveRecord";
	private List<ScanRecord> mScanRecords;
	private DeviceRecord mDeviceRecord;
	private List<CellUsageRecord> mCellUsageRecords;

	/**
	 * constructor for InActiveRecord, which consists of DeviceRecord, UsageRecords and ScanRecords
	 * @param builder
	 */
	private InActiveRecord(Builder builder)
	{
		super(builder);
		this.mScanRecords = builder.mScanRecords;
		this.mDeviceRecord = builder.mDeviceRecord;
		this.mCellUsageRecords = builder.mCellUsageRecords;
	}
	@Override
	public JSONObject getJSONObject()
	{
		JSONObject inActiveRecord = new JSONObject();
		try
		{
			// The device record is used without a null check, so addDeviceRecord must be called
			// before build; otherwise this line throws NullPointerException, which the
			// JSONException handler does not catch.
			inActiveRecord.put("dv", mDeviceRecord.getJSONObject());
			if (mScanRecords != null)
			{
				JSONArray scanList = new JSONArray();
				JSONObject scanRec;
				for (int i = 0; i < mScanRecords.size(); i++)
				{
					ScanRecord scanRecord = mScanRecords.get(i);
					scanRec = scanRecord.getJSONObject();
					scanList.put(scanRec);
				}
				if (scanList.length() > 0)
				{
					inActiveRecord.put("scans", scanList);
				}
			} else
			{
				// A null scan list is logged as an error but the rest is still written, while a
				// null usage list below is skipped without logging.
				Log.e(TAG, "scan records null");
			}
			
			if(mCellUsageRecords != null)
			{
				JSONArray usageList = new JSONArray();
				for (CellUsageRecord usageRecord : mCellUsageRecords)
				{
					usageList.put(usageRecord.getJSONObject());
				}
				if (usageList.length() > 0)
				{
					// Usage entries get an extra wrapping object, so readers find them at
					// usg.cellusg rather than directly under usg.
					JSONObject cellUsage = new JSONObject();
					cellUsage.put("cellusg", usageList);
					inActiveRecord.put("usg", cellUsage);
				}
			}
		}
		catch (JSONException e)
		{
			Log.e(TAG, "JSONException:", e.getMessage());
		}

		return inActiveRecord;
	}

	public static class Builder extends Record.Builder
	{
		private List<ScanRecord> mScanRecords;
		private DeviceRecord mDeviceRecord;
		private List<CellUsageRecord> mCellUsageRecords;
		
		
		public InActiveRecord.Builder addDeviceRecord(DeviceRecord deviceRecord)
		{
			this.mDeviceRecord = deviceRecord;
			return this;
		}

		public InActiveRecord.Builder addScanRecords(List<ScanRecord> scanRecords)
		{
			this.mScanRecords = scanRecords;
			return this;
		}

		public InActiveRecord.Builder addUsageRecords(List<CellUsageRecord> cellUsageRecords)
		{
			this.mCellUsageRecords = cellUsageRecords;
			return this;
		}
		
		@Override
		public InActiveRecord build()
		{
			return new InActiveRecord(this);
		}
	}
}
