/*
 * Caches Themis access-point responses in a SQLite database, with a small in-memory LinkedHashMap
 * in front of it. Rows are keyed by SSID plus lowercased BSSID, and the map holds raw JSON and an
 * expiry time under the same key. add deletes and reinserts one row per BSSID and refreshes the
 * map. Reads check the map first, then load matching rows into it and try again. Later calls move
 * a row's TTL and expiry up or down. A second table keeps probe keys with a one-day expiry, and
 * the constructor registers a maintenance receiver and schedules a daily alarm, which
 * unregisterCacheMaintenanceReceiver undoes.
 */
package com.sollevel.themis.db;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v4.content.LocalBroadcastManager;

import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.networksvc.NetworkService;
import com.sollevel.networksvc.OMNetwork;
import com.sollevel.themis.ThemisAPResponse;
import com.sollevel.themis.ThemisDebugSettings;
import com.sollevel.themis.ThemisHandler;
import com.sollevel.themis.ThemisNetworksResponse;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * SQLiteOpenHelper subclass; the first database open runs onCreate, which builds both tables.
 */
public class CacheManager extends SQLiteOpenHelper {

	private static final String TAG = "OM.Themis.Db.CacheManager";
	private static final String DATABASE_NAME = "themis_db";

    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_NAME = "networks_cache";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_MAC = "mac";
    private static final String COLUMN_SSID = "ssid";
    private static final String COLUMN_AP_RESPONSE = "ap_response";
    private static final String COLUMN_EXPIRY_TIME = "expiry_time";
    private static final String COLUMN_EVAL_RESULT = "eval_res";
    private static final String COLUMN_TTL = "ttl";

	private static final String PROBE_TABLE_NAME = "probe_cache";
	private static final String PROBE_COLUMN_KEY = "key";

    /**
     * Probe rows hold only the createId key and an expiry; onCreate creates this table right after
     * the networks table.
     */
    private static final String CREATE_PROBE_TABLE = "" +
            "CREATE TABLE IF NOT EXISTS " + PROBE_TABLE_NAME + "(" +
            PROBE_COLUMN_KEY + " TEXT PRIMARY KEY," +
            COLUMN_EXPIRY_TIME + " INTEGER NOT NULL)";

    /**
     * 86,400,000 ms; used both as the alarm repeat interval and as the probe row lifetime.
     */
    private static final long ONE_DAY_IN_MILISECONDS = 24 * 60 * 60 * 1000L;

    private final int A_SEC = 1000;
    private final int A_MIN = 60 * A_SEC;
    private final int AN_HOUR = 60 * A_MIN;
    private final int A_DAY = 24 * AN_HOUR;
    /**
     * In milliseconds: 4 hours is 14,400,000, the false-positive hour is 3,600,000, three days is
     * 259,200,000 and the user-probed TTL is 900,000.
     */
    private final int IPASS_NETWORK_TTL = 4 * AN_HOUR;
    private final int FALSE_POSITIVE_NETWORK_TTL = AN_HOUR;
    private final long CONNECTED_IPASS_NETWORK_TTL = 3L * A_DAY;
    private final long USER_PROBED_NETWORK_TTL = 15L * A_MIN;

    /**
     * Maps a createId key to expiry and JSON. performMaintenance wipes it when it holds over 200
     * entries or two hours have passed, and bulk database changes clear it so no stale expiry
     * survives.
     */
    private LinkedHashMap<String, CachedThemisResponse> mThemisResponseCache;
    private CacheMaintenanceReceiver mCacheMaintenanceReceiver;
    private AlarmManager mAlarmManager;
    private PendingIntent mPending;
    private static final String CACHE_MAINTENANC_ACTION = "cache_maintenance_action";
    private Context mContext;

    /**
     * Stored in the eval_res column as the constant's name, which deleteExpiredUnknownRows matches
     * as text.
     */
    private enum EnumEvaluationResult {
    	// Themis has identified the network as an iPass network
    	yes_ipass,
    	// Themis has responded with an empty networks response
    	ipass_unknown,
    	// Themis has flagged the network as a false positive
    	false_positive
    }

    /**
     * The map and receiver exist before the alarm is scheduled; the database itself is opened
     * lazily by the first get*Database call.
     */
    public CacheManager(Context context, ThemisHandler themisHandler) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
        mCacheMaintenanceReceiver = new CacheMaintenanceReceiver(themisHandler);
        mThemisResponseCache = new LinkedHashMap<String, CachedThemisResponse>();
        registerCacheMaintenanceReceiver(context);
        setupAlarm(context);
    }

    private void setupAlarm(Context context) {
        Intent intent = new Intent(context, CacheMaintenanceReceiver.class);
        intent.setAction(CACHE_MAINTENANC_ACTION);
        // Request code 3 with the same action and target class gives a matching PendingIntent, so
        // the cancel below clears any earlier alarm before a new one is set.
        mPending = PendingIntent.getBroadcast(context, 3, intent, 0);
        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        mAlarmManager.cancel(mPending);

        // first run five minutes from now, then once a day
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.add(Calendar.MILLISECOND, 5 * A_MIN);
        // RTC does not wake the device; the first trigger is now + 300,000 ms, then every
        // 86,400,000 ms.
        mAlarmManager.setRepeating(AlarmManager.RTC, cal.getTimeInMillis(), ONE_DAY_IN_MILISECONDS, mPending);
    }

    private void registerCacheMaintenanceReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter(CACHE_MAINTENANC_ACTION);
        // The receiver only hears this action when it is sent through LocalBroadcastManager within
        // the app.
        LocalBroadcastManager.getInstance(context).registerReceiver(mCacheMaintenanceReceiver, intentFilter);
    }

    /**
     * Undoes both steps of the constructor; the null check covers the case where setupAlarm never
     * assigned the manager.
     */
    public void unregisterCacheMaintenanceReceiver(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mCacheMaintenanceReceiver);
        if (mAlarmManager != null) {
            mAlarmManager.cancel(mPending);
        }
    }

	@Override
    public void onCreate(SQLiteDatabase db) {
		// id is the primary key built by createId; ttl is stored so later updates can select rows
		// by their current TTL.
		String createCacheTable = "" +
				"CREATE TABLE IF NOT EXISTS " +	TABLE_NAME + "(" +
				COLUMN_ID + " TEXT PRIMARY KEY," +
				COLUMN_MAC + " TEXT NOT NULL," +
				COLUMN_SSID + " TEXT NOT NULL," +
				COLUMN_AP_RESPONSE + " TEXT NOT NULL," +
				COLUMN_EXPIRY_TIME + " INTEGER NOT NULL," +
				COLUMN_EVAL_RESULT + " TEXT NOT NULL," +
				COLUMN_TTL + " INTEGER NOT NULL)";
		db.execSQL(createCacheTable);
		db.execSQL(CREATE_PROBE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // Only the networks table is dropped; onCreate then recreates it, and CREATE IF NOT
            // EXISTS leaves an existing probe table as it is.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        } catch (Exception e) {
            Log.e("Failed to drop table");
        }
        onCreate(db);
    }

    /**
     * SSID case is kept and only the BSSID is lowercased, e.g. ("Cafe", "AA:BB") gives
     * "Cafe-aa:bb"; a null bssid throws.
     */
    public String createId(String ssid, String bssid) {
		return String.format("%s-%s", ssid, bssid.toLowerCase());
	}

	public synchronized void add(WiFiNetwork network, ThemisAPResponse response) {
		Log.d(TAG, "Adding data for network ", network.mSsid);
		try {
			SQLiteDatabase db = getWritableDatabase();
			// False positives get one hour; every other case, including ipass_unknown, gets four
			// hours.
			long ttl = network.isThemisFalsePositiveNetwork() ? FALSE_POSITIVE_NETWORK_TTL : IPASS_NETWORK_TTL;
			// An empty networks response wins over the false-positive flag when picking the
			// evaluation result.
			EnumEvaluationResult eval_res = network.hasEmptyThemisNetworksResponse() ? EnumEvaluationResult.ipass_unknown :
											(network.isThemisFalsePositiveNetwork() ? EnumEvaluationResult.false_positive
											: EnumEvaluationResult.yes_ipass);
			// Computed once, so every BSSID in the response shares the same expiry.
			long expiryDateTime = System.currentTimeMillis() + ttl;
			String ssid = response.mSSID;
			String responseJson = response.getJsonString();

			for (String bssid : response.mBSSIDList) {
				String id = createId(ssid, bssid);

				// id is the primary key, so an old row must go first or insert would return -1;
				// this also removes the map entry, which is re-added below.
				delete(ssid, bssid);
				ContentValues values = new ContentValues();
				values.put(COLUMN_ID, id);
				values.put(COLUMN_MAC, bssid.toLowerCase());
				values.put(COLUMN_SSID, ssid);
				values.put(COLUMN_AP_RESPONSE, responseJson);
				values.put(COLUMN_EXPIRY_TIME, expiryDateTime);
				values.put(COLUMN_EVAL_RESULT, eval_res.toString());
				values.put(COLUMN_TTL, ttl);

				long row = db.insert(TABLE_NAME, null, values);
				// The map is updated even when the insert failed, so reads can still hit this
				// entry until the map is cleared.
				addResponseToLocalCache(id, responseJson, expiryDateTime);
				if (row == -1) {
					Log.i(TAG, String.format(
						"Failed to add %s-%s data to networks cache", ssid,
						bssid));
				} else {
					Log.d(TAG, String.format(
						"Added %s-%s data to networks cache", ssid, bssid));
				}
			}
		} catch (Exception e) {
            Log.e(TAG, "Could not add ssid-bssid data to networks cache ", network.getSSID(),
                    			network.getBSSID());
		}
	}

    /**
     * Maintenance runs before the put, so after a clear the map holds only this new entry.
     */
    private void addResponseToLocalCache(String id, String responseJson, long expiryDateTime) {
        performMaintenance();
        CachedThemisResponse cachedThemisResponse = new CachedThemisResponse(expiryDateTime, responseJson);
        mThemisResponseCache.put(id, cachedThemisResponse);
    }

    private void performMaintenance() {
        Collection<CachedThemisResponse> values = mThemisResponseCache.values();
        // Example: a 201st entry, or any put more than 7,200,000 ms after the last clear, empties
        // the map first.
        if (values.size() > 200 || isClearDurationElapsed()) {
            mLastClearedTime = System.currentTimeMillis();
            mThemisResponseCache.clear();
        }
    }

    /**
     * Starts at construction time, so the first time-based clear cannot happen before two hours.
     */
    private long mLastClearedTime = System.currentTimeMillis();
    private final long CACHE_CLEAR_DURATION = 2 * 60 * 60 * 1000;

    private boolean isClearDurationElapsed() {
        long currentTime = System.currentTimeMillis();
        return (currentTime - mLastClearedTime > CACHE_CLEAR_DURATION);
    }

    /**
     * Lowercasing here matches createId, which lowercases the BSSID again.
     */
    public synchronized void delete(WiFiNetwork network) {
        delete(network.mSsid, network.mStrippedBssid.toLowerCase());
    }

	/**
	 * The map entry is removed even when the database delete throws.
	 */
	private synchronized void delete(String ssid, String bssid) {
		String id = createId(ssid, bssid);

		try {
			SQLiteDatabase db = getWritableDatabase();
			String whereClause = String.format("%s =?", COLUMN_ID);
			db.delete(TABLE_NAME, whereClause, new String[] { id });
		} catch (Exception e) {
            Log.e(TAG, "Could not delete ssid-bssid combo data from networks cache ", ssid, bssid);
		}

        mThemisResponseCache.remove(id);
	}

	/**
	 * Scans every row for the SSID regardless of expiry and returns true at the first one whose
	 * JSON parses and lists at least one network; an empty SSID or any exception gives false.
	 */
	public synchronized boolean isSsidPresentInCache(String ssid) {
		if (StringUtil.isNullOrEmpty(ssid)) {
			return false;
		}
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = null;
		try {
			String whereClause = String.format("%s =?", COLUMN_SSID);
			String[] columns = {COLUMN_AP_RESPONSE};
			cursor = db.query(TABLE_NAME, columns, whereClause, new String[] { ssid }, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String apResponse = cursor.getString(0);

                    ThemisAPResponse themisAPResponse = ThemisAPResponse.parseJson(apResponse);

                    if (themisAPResponse != null) {
                        ArrayList<ThemisNetworksResponse> networksResponses = themisAPResponse.getThemisNetworksResponse();
                        if (networksResponses != null && networksResponses.size() > 0) {
                            return true;
                        }
                    }
                }
            }
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * All-or-nothing: every WiFi network of the OMNetwork must hit the cache, or the result is
	 * null. Example: three BSSIDs with the second missing returns null. An empty list, a null
	 * omNetwork or the debug switch also give null.
	 */
	public synchronized ThemisAPResponse getResponse(OMNetwork omNetwork, boolean ignoreExpiryTime) {
		ThemisAPResponse res = null;
		if (omNetwork != null && !ThemisDebugSettings.cacheUsageDisabled()) {
			List<WiFiNetwork> wifiNetworksList = omNetwork.getWifiNetworks();
			for (WiFiNetwork network : wifiNetworksList) {
				ThemisAPResponse cachedResponse = getResponse(network, ignoreExpiryTime);
				// bail as soon as we find a BSSID with expired TTL
				if (cachedResponse == null) {
					res = null;
					break;
				}
				if (res == null) {
					res = cachedResponse;
				}
				// Each BSSID is appended to the list of the first response found, so one object
				// stands for the whole OMNetwork.
				res.mBSSIDList.add(network.mStrippedBssid.toLowerCase());
			}
		}
		if (res != null) {
			Log.i(TAG, String.format("Cached response for %s => %s", res.toString(), res.getJsonString()));
		}
		return res;
	}

	/**
	 * @return Returns the cached {@link ThemisAPResponse} object for the given
	 *         combination of SSID and BSSID. Returns null if no entry present in
	 *         the cache for the given combination or if the entry has expired
	 *         as determined by the column {@link CacheManager#COLUMN_EXPIRY_TIME}
	 */
	private synchronized ThemisAPResponse getResponse(WiFiNetwork network, boolean ignoreExpiryTime) {
		// On a map miss, every row for this SSID and lowercased MAC is loaded into the map, then
		// the map lookup is repeated so expiry is checked in one place.
		ThemisAPResponse themisAPResponse = getThemisResponseFromLocalCache(network, ignoreExpiryTime);

		if (themisAPResponse == null) {
			Cursor cursor = null;
			try {
				SQLiteDatabase db = getReadableDatabase();
				String whereClause = String.format("%s = ? and %s = ?", COLUMN_SSID, COLUMN_MAC);
				cursor = db.query(TABLE_NAME, new String[] { COLUMN_ID, COLUMN_AP_RESPONSE, COLUMN_EXPIRY_TIME },
					whereClause, new String[] { network.getSSID(), network.mStrippedBssid.toLowerCase() }, null, null, null);
			    while (cursor.moveToNext()) {
			    	String id = cursor.getString(0);
			    	String apResponse = cursor.getString(1);
			    	long expiryTime = cursor.getLong(2);
                    // Goes through addResponseToLocalCache, so the row keeps its stored expiry and
                    // maintenance may clear older map entries.
                    addResponseToLocalCache(id, apResponse, expiryTime);
			    }
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
            themisAPResponse = getThemisResponseFromLocalCache(network, ignoreExpiryTime);
		}
		return themisAPResponse;
	}

    /**
     * The JSON is parsed again on every lookup, and mSSID is overwritten with the network's SSID.
     * A parse failure returns null even when ignoreExpiryTime is set.
     */
    private ThemisAPResponse getThemisResponseFromLocalCache(WiFiNetwork network, boolean ignoreExpiryTime) {
        CachedThemisResponse cachedThemisResponse = mThemisResponseCache.get(createId(network.getSSID(), network.mStrippedBssid));
        ThemisAPResponse themisAPResponse = null;

        if (cachedThemisResponse != null) {
            themisAPResponse = ThemisAPResponse.parseJson(cachedThemisResponse.themisAPResponse);
            if (themisAPResponse == null) {
                return null;
            }
            themisAPResponse.mSSID = network.getSSID();
        }
        // Strictly greater: with expiry 1,000 a read at 999 hits and a read at 1,000 misses. With
        // no entry, null is returned either way.
        if (ignoreExpiryTime || (cachedThemisResponse != null && cachedThemisResponse.expiryTime > System.currentTimeMillis())) {
            return themisAPResponse;
        } else {
            return null;
        }

    }

	/**
	 * Deletes all rows from the networks cache that have expired TTL and have the
	 * ipass_unknown evaluation result.
	 */
    @SuppressWarnings("UnusedDeclaration")
	public synchronized int deleteExpiredUnknownRows() {
		long currentTime = System.currentTimeMillis();
        mThemisResponseCache.clear();

		int count = 0;
		try {
			SQLiteDatabase db = getWritableDatabase();
			String whereClause = String.format("%s <=? and %s =?", COLUMN_EXPIRY_TIME, COLUMN_EVAL_RESULT);
			count = db.delete(TABLE_NAME, whereClause,
				new String[] { Long.toString(currentTime),
							EnumEvaluationResult.ipass_unknown.toString() });
			Log.i(TAG, "Deleted expired 'ipass_unknown' rows, count = ", count);
		} catch (Exception e) {
            Log.e(TAG, "Could not delete expired data from networks cache");
		}
		return count;
	}

	/**
	 * Method that changes the TTL from a novice 4 hour TTL to a 72 hour MAC TTL.
	 */
	public int upgradeSuccessfullyConnectedNetwork(WiFiNetwork wiFiNetwork) {
		int count = 0;
		long currentTime = System.currentTimeMillis();
		try {
			SQLiteDatabase db = getWritableDatabase();

			// only the row still at the novice ttl is upgraded
			String whereClause = String.format("%s =? and %s =?", COLUMN_ID, COLUMN_TTL);
			String id=createId(wiFiNetwork.mSsid,wiFiNetwork.mStrippedBssid);
			ContentValues values = new ContentValues();
			values.put(COLUMN_EXPIRY_TIME, currentTime + CONNECTED_IPASS_NETWORK_TTL);
			values.put(COLUMN_TTL, CONNECTED_IPASS_NETWORK_TTL);
			// The TTL is passed as the string "14400000"; on success the map entry is evicted so
			// the next read loads the new expiry.
			count = db.update(TABLE_NAME, values, whereClause, new String[] { id, Long.toString(IPASS_NETWORK_TTL) });
			Log.i(TAG, "Updated rows, count = ", count);
            if (count > 0) {
                mThemisResponseCache.remove(id);
            }
		} catch (Exception e) {
            Log.e(TAG, "Could not update data in networks cache");
		}
		return count;
	}

    /**
     * Uses the BSSIDs NetworkService reports for the SSID and sets each matching row to the
     * 15-minute TTL.
     */
    public int upgradeSuccessfulTtl(String ssid) {
        List<String> bssidList = NetworkService.getInstance(mContext).getAssociatedBSSIDs(ssid);
        return updateTtl(ssid, bssidList, USER_PROBED_NETWORK_TTL);
    }

    /**
     * Same BSSID lookup as above, but sets the one-hour false-positive TTL.
     */
    public int downgradeFailedNetwork(String ssid) {
        List<String> bssidList = NetworkService.getInstance(mContext).getAssociatedBSSIDs(ssid);
        return updateTtl(ssid, bssidList, FALSE_POSITIVE_NETWORK_TTL);
    }

    /**
     * The "ttl != ?" filter skips rows already at the target TTL, so repeat calls do not push
     * their expiry forward; a null list returns 0.
     */
    private int updateTtl(String ssid, List<String> bssidList, long ttl) {
        int count = 0;
        long currentTime = System.currentTimeMillis();
        try {
            SQLiteDatabase db = getWritableDatabase();

            String whereClause = String.format("%s =? and %s != ?", COLUMN_ID, COLUMN_TTL);
            if (bssidList != null) {
                for (String bssid : bssidList) {
                    // BSSIDs are stripped with StringUtil.stripBssid before the key is built, to
                    // match the stored keys.
                    String id = createId(ssid, StringUtil.stripBssid(bssid));
                    ContentValues values = new ContentValues();

                    values.put(COLUMN_EXPIRY_TIME, currentTime + ttl);
                    values.put(COLUMN_TTL, ttl);

                    int updated = db.update(TABLE_NAME, values, whereClause, new String[] { id, String.valueOf(ttl) });
                    count += updated;
                    Log.d(TAG, "Updated " + updated + " TTL rows for " + id);
                    if (updated > 0) {
                        mThemisResponseCache.remove(id);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return count;
    }

    /**
     * Deletes all rows from the database.
     */
    @SuppressWarnings("UnusedDeclaration")
    public synchronized void deleteAll() {
        try {
            SQLiteDatabase db = getWritableDatabase();
            // A where clause of "1" removes every row while still returning a count.
            int count = db.delete(TABLE_NAME, "1", null);
            Log.i(TAG, "Deleted ", TABLE_NAME, " all rows, count = ", count);

            count = db.delete(PROBE_TABLE_NAME, "1", null);
            Log.i(TAG, "Deleted ", PROBE_TABLE_NAME, " all rows, count = ", count);
            mThemisResponseCache.clear();
        } catch (Exception e) {
            Log.e(TAG, "Exception = ", e);
        }
    }

	/**
	 * Add 'probe' data for all bssids listed in a response to the cache.
	 */
	public synchronized void addProbeResponse(ThemisAPResponse response) {
        SQLiteDatabase db = null;
		try {
			long currentDateTime = System.currentTimeMillis();
			long expiryDateTime = currentDateTime + ONE_DAY_IN_MILISECONDS;
			db = getWritableDatabase();

			for (String bssid : response.mBSSIDList) {
				String key = createId(response.mSSID, bssid);

				ContentValues contentValues = new ContentValues();
				contentValues.put(PROBE_COLUMN_KEY, key);
				contentValues.put(COLUMN_EXPIRY_TIME, expiryDateTime);

				// Delete any values with the same key
				String whereClause = String.format("%s =?", PROBE_COLUMN_KEY);
				int deletedRows = db.delete(PROBE_TABLE_NAME, whereClause, new String[] { key });
				Log.v(TAG, "Deleted " + deletedRows + " from " + PROBE_TABLE_NAME);

				long rowId = db.insert(PROBE_TABLE_NAME, null, contentValues);
				if (rowId == -1) {
					Log.e(TAG, "Could not insert row for ", response.toString());
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		} finally {
            if (db != null) {
			    db.close();
            }
		}
	}

	/**
	 * Deletes ssid-bssid pairs having expired expiry_time from probe_cache
	 */
	public synchronized void deleteExpiredProbeRows() {
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			String whereClause = String.format("%s <=?", COLUMN_EXPIRY_TIME);
			db.delete(PROBE_TABLE_NAME, whereClause, new String[] { Long.toString(System.currentTimeMillis()) });
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		} finally {
			if (db != null)
				db.close();
		}
	}

	/**
	 * Returns ssids present in the probe table
	 */
	public synchronized List<String> getCachedSsids() {
		List<String> ssids = new ArrayList<String>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = null;
		try {
			String select = "select distinct key from " + PROBE_TABLE_NAME;
			cursor = db.rawQuery(select, null);
			while (cursor.moveToNext()) {
				String ssid = cursor.getString(0);
				ssids.add(ssid);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return ssids;
	}

	/**
	 * Sets expiry time of all rows to right now.
	 */
	public synchronized void resetExpiryTime() {
        mThemisResponseCache.clear();
		SQLiteDatabase db = null;
		int count = 0;
		try {
			db = getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put(COLUMN_EXPIRY_TIME, System.currentTimeMillis());

			count = db.update(TABLE_NAME, values, null, null);
			Log.i(TAG, "Updated expiry time for rows, count = ", count);
		} catch (Exception e) {
      Log.e(TAG, e.getMessage());
		} finally {
			if (db != null)
				db.close();
		}
	}

    /**
     * Holds the raw JSON rather than a parsed object; getThemisResponseFromLocalCache parses it on
     * each hit.
     */
    private class CachedThemisResponse {
        private final long expiryTime;
        private final String themisAPResponse;

        private CachedThemisResponse(long expiryTime, String themisAPResponse) {
            this.expiryTime = expiryTime;
            this.themisAPResponse = themisAPResponse;
        }
    }
}
