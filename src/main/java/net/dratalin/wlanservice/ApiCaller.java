package net.dratalin.wlanservice;

import android.util.Log;

import java.util.HashMap;

import net.dratalin.gigabridgehelperlibrary.GHLApiCaller;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiCaller {

    /**
     * Returns a token only when RCODE is "0"; any other code, or a missing RCODE, TOKEN or
     * VALID_UNTIL field, ends in null. Callers must check for that.
     */
    HotspotToken getHotspotAccessToken(String cli, String pin) {

        GHLApiCaller apiCaller = new GHLApiCaller();
        HashMap<String, String> postData = new HashMap<>();
        String url = "https://api.example/webservice/get_data";

        // Create the POST data the api requires.
        postData.put("CLI", cli);
        postData.put("PIN", pin);

        String caller = "get_ipass_token";

        JSONObject deviceInformationObject;

        Log.e("ApiCaller", "getHotspotAccessToken called");

        // Make a request to api and catch possible JSONExceptions.
        try {
            Log.e("ApiCaller", "in try block");
            deviceInformationObject = apiCaller.makePostRequestToDratalinAPIs(url, postData, caller);
            Log.e("ApiCaller", "deviceInformationObject received: " + (deviceInformationObject != null));

            // If a RCODE 0 is returned, the api call was successfull.
            if (deviceInformationObject != null && deviceInformationObject.getString("RCODE").equals("0")) {

                // if token and validUntil are successfully returned return a new HotspotToken object.
                String token = deviceInformationObject.getString("TOKEN");

                String validUntil = deviceInformationObject.getString("VALID_UNTIL");

                return new HotspotToken(token, validUntil);

            }

        } catch (JSONException e) {
            e.printStackTrace();

            Log.e("ApiCaller", "in catch block with error: " + e.toString());
        }

        // return null if no token can be requested from Api.
        return null;
    }
}
