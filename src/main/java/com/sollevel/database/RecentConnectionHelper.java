package com.sollevel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sollevel.data.RecentConnectionRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * The client's connection history (database recent_connections.db), newest first.
 */
public class RecentConnectionHelper extends SQLiteOpenHelper {
	private static final String TABLE = "recent_connections";
	private static RecentConnectionHelper sInstance;

	private RecentConnectionHelper(Context context) {
		super(context, "recent_connections.db", null, 1);
	}

	public static synchronized RecentConnectionHelper getInstance(Context context) {
		if (sInstance == null)
			sInstance = new RecentConnectionHelper(context.getApplicationContext());
		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (ssid TEXT, bssid TEXT, time_stamp INTEGER, connection_status INTEGER,"
				+ " status_code INTEGER, rtn_status INTEGER, cred_status INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void addClientHistory(RecentConnectionRecord record) {
		ContentValues values = new ContentValues();
		values.put("ssid", record.getSsid());
		values.put("bssid", record.getBssid());
		values.put("time_stamp", record.getTimeStamp());
		values.put("connection_status", record.getConnectionStatus());
		values.put("status_code", record.getConnectionStatusCode());
		values.put("rtn_status", record.getRtnStatus());
		values.put("cred_status", record.getCredStatus());
		getWritableDatabase().insert(TABLE, null, values);
	}

	/**
	 * The records of that hotspot (SSID and BSSID), newest first; at most maxRecords of them,
	 * all when maxRecords is 0.
	 */
	public List<RecentConnectionRecord> getClientHistory(String ssid, String bssid, int maxRecords) {
		List<RecentConnectionRecord> records = new ArrayList<RecentConnectionRecord>();
		try (Cursor c = getReadableDatabase().query(TABLE, null, "ssid = ? AND bssid = ?",
				new String[] {ssid, bssid}, null, null, "time_stamp DESC",
				maxRecords > 0 ? String.valueOf(maxRecords) : null)) {
			while (c.moveToNext()) {
				records.add(new RecentConnectionRecord(ssid, bssid, c.getLong(c.getColumnIndexOrThrow("time_stamp")),
						c.getInt(c.getColumnIndexOrThrow("connection_status")),
						c.getInt(c.getColumnIndexOrThrow("status_code")),
						c.getInt(c.getColumnIndexOrThrow("rtn_status")),
						c.getInt(c.getColumnIndexOrThrow("cred_status"))));
			}
		}
		return records;
	}
}
