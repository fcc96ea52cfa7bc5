package com.sollevel.accumulator;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the SDK's current accumulators by name (e.g. "locationInfo").
 */
public class DataAccumulator {

    static final String RECORDS_FILE = "connection_records.json";

    private static DataAccumulator sInstance;

    private final Map<String, OMAccumulator> mAccumulators = new HashMap<>();

    public static synchronized DataAccumulator getInstance() {
        if (sInstance == null)
            sInstance = new DataAccumulator();
        return sInstance;
    }

    /** Puts the accumulator under the key, in place of the one held there before. */
    public synchronized void replaceAccumulator(String key, OMAccumulator accumulator) {
        mAccumulators.put(key, accumulator);
    }

    /** Appends the accumulator, one JSON object a line, to the connection records file. */
    public synchronized void serializeAccumulator(Context context, OMAccumulator accumulator) {
        if (accumulator == null)
            return;
        try (FileWriter out = new FileWriter(new File(context.getFilesDir(), RECORDS_FILE), true)) {
            out.write("{" + accumulator + "}\n");
        } catch (IOException e) {
            android.util.Log.e("OM.DataAccumulator", "serialize: " + e.getMessage());
        }
    }
}
