package com.sollevel.accumulator;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the SDK's current accumulators by name (e.g. "locationInfo").
 */
public class DataAccumulator {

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
}
