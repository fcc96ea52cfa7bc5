/*
 * Persists cellular usage data as JSON strings in a private SharedPreferences file: a growing list
 * of CellUsageRecord entries, a single current cell record and a single pending SessionRecord,
 * plus long values under caller-chosen keys. Every write uses commit, so the change is written
 * synchronously before the method returns. getCurrentCellRecord and getSessionRecord return null
 * when nothing is stored. getCellUsageRecords and getSessionRecord log and return null when
 * parsing fails.
 */
package com.sollevel.demeter.usage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.sollevel.demeter.record.CellUsageRecord;
import com.sollevel.demeter.record.SessionRecord;
import com.sollevel.jsonlog.activation.Log;
import com.sollevel.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("CommitPrefEdits")
public class DemeterUsagePrefs
{
	private static final String TAG = "OM.DemeterPrefs";

	private static final String DEMETER_PREF = "demeter_usage_pref";
	private static final String CELL_USAGE_RECORDS = "cell_records";
	private static final String CURRENT_CELL_RECORD = "last_cell_record";
	private static final String SESSION_RECORD = "session_record";

	/**
	 * Appends by read-modify-write: it loads the whole stored list, adds the record and rewrites
	 * the full JSON array. A null list from a parse failure is replaced by an empty one, so the
	 * unparsable stored value is overwritten with just the new record.
	 */
	public static void addCellUsageRecord(Context context, CellUsageRecord cellRecord)
	{
		List<CellUsageRecord> cellUsage = getCellUsageRecords(context);
		if (cellUsage == null)
		{
			cellUsage = new ArrayList<>();
		}

		cellUsage.add(cellRecord);

		JSONArray cellArray = new JSONArray();
		for (CellUsageRecord usage : cellUsage)
		{
			cellArray.put(usage.getJSONObject());
		}
		SharedPreferences prefs = context.getSharedPreferences(DEMETER_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(CELL_USAGE_RECORDS, cellArray.toString());
		editor.commit();
	}

	public static List<CellUsageRecord> getCellUsageRecords(Context context)
	{
		List<CellUsageRecord> records = null;
		SharedPreferences prefs = context.getSharedPreferences(DEMETER_PREF, Context.MODE_PRIVATE);
		// The default of an empty JSON array lets a first read parse without error instead of
		// failing on a missing key.
		String prefVal = prefs.getString(CELL_USAGE_RECORDS, "[]");

		try
		{
			JSONArray cellArray = new JSONArray(prefVal);
			records = CellUsageRecord.fromJson(cellArray);
		}
		catch (JSONException e)
		{
			Log.e(TAG, e.getMessage());
		}

		return records;
	}

	public static void clearCellUsageRecords(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(DEMETER_PREF, Context.MODE_PRIVATE);
		prefs.edit().remove(CELL_USAGE_RECORDS).commit();
	}

	public static void addCurrentCellUsageRecord(Context context, CellUsageRecord rec)
	{
		SharedPreferences prefs = context.getSharedPreferences(DEMETER_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(CURRENT_CELL_RECORD, rec.getJSONObject().toString());
		editor.commit();
	}

	public static CellUsageRecord getCurrentCellRecord(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(DEMETER_PREF, Context.MODE_PRIVATE);
		String currentCell = prefs.getString(CURRENT_CELL_RECORD, null);
		// A missing or empty string returns null without attempting to parse.
		return !StringUtil.isNullOrEmpty(currentCell) ? CellUsageRecord.fromJson(currentCell) : null;
	}

	public static void clearCurrentCellRecord(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(DEMETER_PREF, Context.MODE_PRIVATE);
		prefs.edit().remove(CURRENT_CELL_RECORD).commit();
	}

	public static void updateSessionRecord(Context context, SessionRecord sessionRecord)
	{
		SharedPreferences prefs = context.getSharedPreferences(DEMETER_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(SESSION_RECORD, sessionRecord.getJSONObject().toString());
		editor.commit();
	}

	/**
	 * Stores an already serialized session string as is, without checking it; if it is not valid
	 * JSON, getSessionRecord will later log the error and return null.
	 */
	static void updateSessionRecord(Context context, String sessionRecord)
	{
		SharedPreferences prefs = context.getSharedPreferences(DEMETER_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(SESSION_RECORD, sessionRecord);
		editor.commit();
	}

	public static void clearPendingSessionRecord(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(DEMETER_PREF, Context.MODE_PRIVATE);
		prefs.edit().remove(SESSION_RECORD).commit();
	}

	/**
	 * The stored JSON and the given cell records are both handed to SessionRecord.fromJson. Any
	 * exception while parsing is logged and produces null rather than propagating.
	 */
	public static SessionRecord getSessionRecord(Context ctx, List<CellUsageRecord> cellUsageRecords)
	{
		SessionRecord record = null;
		SharedPreferences prefs = ctx.getSharedPreferences(DEMETER_PREF, Context.MODE_PRIVATE);
		String sessionRecord = prefs.getString(SESSION_RECORD, null);
		if (!StringUtil.isNullOrEmpty(sessionRecord))
		{
			try
			{
				JSONObject json = new JSONObject(sessionRecord);
				record = SessionRecord.fromJson(json, cellUsageRecords);
			}
			catch (Exception e)
			{
				Log.e(TAG, e.getMessage());
			}
		}
		return record;
	}

	/**
	 * inserts the key value pair to the demeter shared pref
	 *
	 * @param ctx   The context to be used
	 * @param key   This will act as the stored key for the value
	 * @param value This is the value to be stored
	 */
	public static void insert(Context ctx, String key, long value)
	{

		// Uses the same preference file as the record entries, so the key must differ from
		// cell_records, last_cell_record and session_record.
		SharedPreferences mPrefs = ctx.getSharedPreferences(DemeterUsagePrefs.DEMETER_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putLong(key, value);
		editor.commit();

	} // insert

	/**
	 * Retrieves a value for a given key in shared preference. If value is not
	 * present then a 0 is returned
	 *
	 * @param ctx The context to be used
	 * @param key the key to use to retrieve the value
	 */
	public static long retrieve(Context ctx, String key)
	{
		// Callers cannot tell a stored 0 from a missing key, since both read back as 0.
		SharedPreferences mPrefs = ctx.getSharedPreferences(DemeterUsagePrefs.DEMETER_PREF, Context.MODE_PRIVATE);
		return mPrefs.getLong(key, 0); // if no value is found, 0 is returned
	} // retrieve
}
