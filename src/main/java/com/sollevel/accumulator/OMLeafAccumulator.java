package com.sollevel.accumulator;

import org.json.JSONObject;

/**
 * One key and its text value in an accumulator tree.
 */
public class OMLeafAccumulator extends AbstractAccumulator {

    private final String mValue;

    public OMLeafAccumulator(String key, String value) {
        super(key);
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        return JSONObject.quote(mName) + ":" + JSONObject.quote(mValue == null ? "" : mValue);
    }
}
