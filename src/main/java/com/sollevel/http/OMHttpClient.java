package com.sollevel.http;

import com.sollevel.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The SDK's HTTP client: one request at a time, method 0 = GET and 1 = POST (with a body), run on
 * the calling thread (sync) or on its own thread. The callback is told when the request is done;
 * status, body and error stay readable on the client.
 */
public class OMHttpClient {

    private static final String TAG = "OM.OMHttpClient";
    public static final int METHOD_GET = 0;
    public static final int METHOD_POST = 1;
    private static final int DEFAULT_TIMEOUT_SECS = 30;

    private final HttpCallBack mCallback;
    private final String mUserAgent;
    private String mContentType;
    private boolean mLogResponseData = true;
    private boolean mLogPostData = true;
    private volatile int mStatusCode;
    private volatile String mResponseData;
    private volatile String mExceptionMessage;

    public OMHttpClient(HttpCallBack callback, String userAgent) {
        mCallback = callback;
        mUserAgent = userAgent;
    }

    public void setContentType(String contentType) {
        mContentType = contentType;
    }

    public void setLogResponseData(boolean log) {
        mLogResponseData = log;
    }

    public void setLogPostData(boolean log) {
        mLogPostData = log;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public String getResponseData() {
        return mResponseData;
    }

    public String getExceptionMessage() {
        return mExceptionMessage;
    }

    /** Sends the request on its own thread. */
    public void sendHttpRequest(String url, int method, String body) {
        sendHttpRequest(url, method, body, false, DEFAULT_TIMEOUT_SECS);
    }

    public void sendHttpRequest(final String url, final int method, final String body, boolean sync,
            final int timeoutSecs) {
        if (sync) {
            execute(url, method, body, timeoutSecs);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    execute(url, method, body, timeoutSecs);
                }
            }, TAG).start();
        }
    }

    private void execute(String url, int method, String body, int timeoutSecs) {
        mStatusCode = -1;
        mResponseData = null;
        mExceptionMessage = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeoutSecs * 1000);
            connection.setReadTimeout(timeoutSecs * 1000);
            connection.setRequestProperty("User-Agent", mUserAgent);
            if (mContentType != null)
                connection.setRequestProperty("Content-Type", mContentType);
            if (method == METHOD_POST) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                if (mLogPostData)
                    Log.d(TAG, "POST ", url, ": ", body);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8));
                }
            }
            mStatusCode = connection.getResponseCode();
            InputStream in = mStatusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            mResponseData = in == null ? "" : read(in);
            if (mLogResponseData)
                Log.d(TAG, "Response ", mStatusCode, ": ", mResponseData);
        } catch (Exception e) {
            mExceptionMessage = e.toString();
            Log.e(TAG, url, ": ", mExceptionMessage);
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        if (mCallback != null)
            mCallback.httpInterfaceCallback(new UserRequest(url, method));
    }

    /** The whole stream as UTF-8 text; the stream is closed. */
    public static String read(InputStream in) throws java.io.IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = input.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
