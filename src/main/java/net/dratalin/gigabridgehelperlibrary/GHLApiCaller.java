package net.dratalin.gigabridgehelperlibrary;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls the Dratalin web-service APIs: a form POST whose answer is a JSON object.
 */
public class GHLApiCaller {

    private static final String TAG = "GHLApiCaller";

    /**
     * Posts postData and the caller's name (field CALLER) form-encoded to url, off the UI thread,
     * and waits for the answer.
     *
     * @return the answer as JSON, never null
     * @throws JSONException when the server cannot be reached or its answer is not a JSON object
     */
    public JSONObject makePostRequestToDratalinAPIs(String url, HashMap<String, String> postData, String caller)
            throws JSONException {
        HashMap<String, String> form = new HashMap<>(postData);
        form.put("CALLER", caller);
        String answer;
        try {
            answer = new PostTask().execute(url, formEncode(form)).get();
        } catch (Exception e) {
            answer = null;
        }
        if (answer == null) {
            throw new JSONException("No answer from " + url);
        }
        Log.v(TAG, caller + ": " + answer);
        return new JSONObject(answer);
    }

    private static String formEncode(Map<String, String> form) {
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : form.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return body.toString();
    }

    /**
     * params: url, form body. Result: the response body, or null on any I/O failure.
     */
    private static class PostTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection urlConnection = null;
            try {
                urlConnection = (HttpURLConnection) new URL(params[0]).openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setConnectTimeout(10000);
                urlConnection.setReadTimeout(10000);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = urlConnection.getOutputStream();
                out.write(params[1].getBytes("UTF-8"));
                out.close();
                return readStream(urlConnection.getInputStream());
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }

        private String readStream(InputStream is) throws IOException {
            StringBuilder sb = new StringBuilder();
            BufferedReader r = new BufferedReader(new InputStreamReader(is, "UTF-8"), 1000);
            for (String line = r.readLine(); line != null; line = r.readLine()) {
                sb.append(line);
            }
            is.close();
            return sb.toString();
        }
    }
}
