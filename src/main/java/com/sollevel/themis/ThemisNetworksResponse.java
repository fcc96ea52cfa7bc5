package com.sollevel.themis;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One network entry of a Themis AP response: type "t", predicted success "ps" and probe "pb".
 * The list form is what the cache keeps, so it reads back its own JSON.
 */
public class ThemisNetworksResponse {

    private static final String TAG = "OM.ThemisNetworksResponse";

    public String mType;
    public int mProbe;
    private int mPredictedSuccess;

    public int getPredictedSuccess() {
        return mPredictedSuccess;
    }

    public void setPredictedSuccess(int predictedSuccess) {
        mPredictedSuccess = predictedSuccess;
    }

    public static JSONArray getResponseJsonObject(ArrayList<ThemisNetworksResponse> responses) {
        JSONArray array = new JSONArray();
        try {
            for (ThemisNetworksResponse response : responses) {
                JSONObject obj = new JSONObject();
                obj.put("t", response.mType);
                obj.put("ps", response.mPredictedSuccess);
                obj.put("pb", response.mProbe);
                array.put(obj);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Exception occurred ", e);
        }
        return array;
    }

    public static String getResponseJsonString(ArrayList<ThemisNetworksResponse> responses) {
        return getResponseJsonObject(responses).toString();
    }

    /**
     * Reads the list written by getResponseJsonString; bad JSON gives the entries read so far.
     */
    public static ArrayList<ThemisNetworksResponse> parseJson(String json) {
        ArrayList<ThemisNetworksResponse> responses = new ArrayList<ThemisNetworksResponse>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                ThemisNetworksResponse response = new ThemisNetworksResponse();
                response.mType = obj.isNull("t") ? null : obj.getString("t");
                response.mPredictedSuccess = obj.optInt("ps");
                response.mProbe = obj.optInt("pb");
                responses.add(response);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Exception occurred ", e);
        }
        return responses;
    }
}
