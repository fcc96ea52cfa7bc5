/*
 * Holds one access point entry (SSID, BSSIDs, minimum signal strength, network entries, QoE,
 * mobile flag, Kronos state and profile restriction) and converts it to and from JSON. getKey
 * builds an identity string from the SSID and the lowercased BSSIDs. getJsonString writes the
 * compact form that parseJson reads back. getJsonObject writes a different shape that adds the hex
 * SSID and raw BSSIDs. parseJson marks its result as CACHE and leaves the SSID and BSSIDs unset,
 * so callers fill them in afterwards.
 */
package com.sollevel.themis;

import android.util.Log;

import com.sollevel.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemisAPResponse {

    private static final String TAG = "OM.ThemisAPResponse";
    public String mSSID; //plain text string for SSID
    public List<String> mBSSIDList = new ArrayList<String>();
    public int mMinSignalStrength = -128; // if mss is not set, it will be -128
    private boolean mIsMobile = false;  // If mobile is not sent it will be false
    public ArrayList<ThemisNetworksResponse> mThemisNetworksResponse = new ArrayList<ThemisNetworksResponse>();
    /**
     * Set only by the constructor; parseJson always passes CACHE.
     */
    private final ThemisAPResponse.Source mSource;
    public QoE qoe = new QoE();
    /**
     * Defaults to use, so canUse returns true until setKronosState is given doNotUse.
     */
    private EnumKronosState mKronosState = EnumKronosState.use;
    private int mProfileRestricted = 0;

    /**
     * @return boolean indicates if this is a mobile response
     */
    public boolean isMobile() {
        return mIsMobile;
    }

    public void setIsMobile(boolean isMobile) {
        mIsMobile = isMobile;
    }

    public enum Source {
        DNS,
        REST,
        CACHE
    }

    public static enum EnumKronosState {
        use,
        doNotUse
    }

    public ThemisAPResponse(Source source) {
        mSource = source;
    }

    public ArrayList<ThemisNetworksResponse> getThemisNetworksResponse() {
        return mThemisNetworksResponse;
    }

    public Source getSource() {
        return mSource;
    }

    @Override
    public String toString() {
        return getKey(false);
    }

    public String getKey() {
        return getKey(true);

    }

    /**
     * Builds the SSID followed by the lowercased BSSIDs in parentheses, comma separated. For SSID
     * "Home" and BSSIDs ["B", "a"], the sorted key is "Home(a,b)" and toString gives "Home(b,a)".
     * A null SSID appears as "null" through string concatenation. Sorting works on a copy, so
     * mBSSIDList keeps its order.
     */
    private String getKey(boolean shouldSortBssid) {
        StringBuilder bssids = new StringBuilder();

        // make a copy of mBSSIDList
        List<String> bssidList = new ArrayList<String>(mBSSIDList);
        if (shouldSortBssid) {
            // sort the BssidList since original BSSID list may not be ordered
            Collections.sort(bssidList, String.CASE_INSENSITIVE_ORDER);
        }
        bssids.append('(');
        for (String bssid : bssidList) {
            bssids.append(bssid.toLowerCase());
            bssids.append(',');
        }
        // Drops the trailing comma. With no BSSIDs the last character is '(', so nothing is
        // removed and the result ends in "()".
        if (bssids.charAt(bssids.length() - 1) == ',')
            bssids.deleteCharAt(bssids.length() - 1);
        bssids.append(')');
        return (mSSID + bssids.toString());
    }

    /**
     * The "as" and "qoe" values are placed as strings, which is why parseJson reads them back with
     * getString. If any put fails, the error is logged and the fields added so far are still
     * returned.
     */
    public String getJsonString() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("mss", mMinSignalStrength);
            obj.put("as", ThemisNetworksResponse.getResponseJsonString(mThemisNetworksResponse));
            obj.put("ks", mKronosState.toString());
            obj.put("pr", mProfileRestricted);
            obj.put("qoe", QoE.getResponseJsonString(qoe));
            obj.put("mob", isMobile());
        } catch (Exception e) {
            Log.e(TAG, "Exception occurred ", e);
        }
        return obj.toString();
    }


    /**
     * Unlike getJsonString, this writes no "ks" or "qoe" key and adds "s" and "b". Any failure is
     * logged and the partly filled object is returned.
     */
    public JSONObject getJsonObject() {
        JSONObject obj = new JSONObject();
        try {

            obj.put("mss", mMinSignalStrength);
            obj.put("as", ThemisNetworksResponse.getResponseJsonObject(mThemisNetworksResponse));
            obj.put("pr", mProfileRestricted);
            obj.put("mob", isMobile());
            // SSID is stored as a hex string using ascii encoding
            obj.put("s", StringUtil.asciiToHex(mSSID));
            JSONArray jsArray = new JSONArray(mBSSIDList);
            obj.put("b", jsArray);

        } catch (Exception e) {
            Log.e(TAG, "Exception occurred ", e);
        }
        return obj;
    }

    /**
     * Reads the format written by getJsonString. SSID and BSSIDs are not restored here, so the
     * caller must fill them in. Returns null if the text is not valid JSON or "mss" or "as" is
     * missing.
     */
    public static ThemisAPResponse parseJson(String response) {
        ThemisAPResponse response0 = null;
        try {
            JSONObject obj = new JSONObject(response);
            response0 = new ThemisAPResponse(Source.CACHE);
            response0.mMinSignalStrength = obj.getInt("mss");
            String networks = obj.getString("as");
            response0.mThemisNetworksResponse.addAll(ThemisNetworksResponse.parseJson(networks));
            // ks is optional and defaults to use
            EnumKronosState kronosState = EnumKronosState.use;
            // isNull is also true when the key is absent. valueOf throws IllegalArgumentException
            // for a name other than use or doNotUse, and the JSONException handler does not catch
            // it.
            if (!obj.isNull("ks")) {
                kronosState = EnumKronosState.valueOf(obj.getString("ks"));
            }
            response0.setKronosState(kronosState);
            if (!obj.isNull("pr")) {
                response0.setProfileRestricted(obj.getInt("pr"));
            }
            if (!obj.isNull("mob")) {
                response0.setIsMobile(obj.getBoolean("mob"));
            }
            if (!obj.isNull("qoe")) {
                response0.qoe = QoE.parseJson(obj.getString("qoe"));
            }
        } catch (JSONException e) {
            Log.e(TAG, "Exception occurred ", e);
            // Any JSON error discards the partly built object rather than returning it half
            // filled.
            response0 = null;
        }
        return response0;
    }


    public void setKronosState(EnumKronosState val) {
        mKronosState = val;
    }

    public int getProfileRestricted() {
        return mProfileRestricted;
    }

    public void setProfileRestricted(int value) {
        mProfileRestricted = value;
    }

    public boolean canUse() {
        if (mKronosState == EnumKronosState.use) {
            return true;
        } else {
            return false;
        }
    }
}
