package com.sollevel.sqm;

import com.sollevel.util.StringUtil;

import java.util.Hashtable;

/**
 * The attributes of an SQM record. getAttribute gives a value escaped for XML text,
 * getRawAttribute the value as set (for values that are XML already).
 */
public class SQMHashtable extends Hashtable<String, String> {

    /** A null value is kept as empty. */
    public void setAttribute(String key, String value) {
        put(key, value == null ? "" : value);
    }

    public String getAttribute(String key) {
        return StringUtil.XmlEscape(get(key));
    }

    public String getRawAttribute(String key) {
        return get(key);
    }
}
