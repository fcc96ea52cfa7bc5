package com.talrovel.accuroam.model.messaging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Holds form parameters keyed by name and turns them into NameValuePairs for a POST body.
 */
public class GenericPostMessage {
	
	protected HashMap<String, String> params = new HashMap<String, String>();
	
	/**
	 * Either branch ends with paramKey mapped to paramValue; an existing value is replaced, never
	 * duplicated.
	 */
	public void setParam(String paramKey, String paramValue) {
		if (containsParamKey(paramKey)) {
			String key = findKey(paramKey);
			params.remove(key);
			params.put(key, paramValue);
		} else {
			params.put(paramKey, paramValue);
		}
	}
	
	public void removeParam(String key) {
		if (containsParamKey(key)) {
			String storedKey = findKey(key);
			params.remove(storedKey);
		}
	}
	
	/**
	 * This is the map's live key view, so removing a key from it removes the parameter.
	 */
	public Set<String> getParams() {
		return params.keySet();
	}
	
	public void clear() {
		params.clear();
	}
	
	public String getParamValue(String param) {
		return params.get(param);
	}
	
	/**
	 * Pairs follow HashMap iteration order, not the order the parameters were set in.
	 */
	public List<NameValuePair> getNameValuePairs()	{
		List<NameValuePair> list = new ArrayList<NameValuePair>();

		for (String key : getParams()) {
			String value = getParamValue(key);
			list.add(new BasicNameValuePair(key, value));
		}

		return list;
	}
	
	/**
	 * The argument is compared with the keys, not the values.
	 */
	public boolean containsParamKey(String value) {
		boolean ret = true;
        Set<String> keys = params.keySet();
        for (String key : keys) {
            if (key.equals(value)) {
                return ret;
            }
        }
        return false;
	}
	
	/**
	 * Returns the stored key equal to the argument, or null when there is none.
	 */
	protected String findKey(String value) {
		Set<String> keys = params.keySet();
        for (String key : keys) {
            if (key.equals(value)) {
                return key;
            }
        }
        return null;
	}
}
