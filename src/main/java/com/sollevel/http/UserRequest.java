package com.sollevel.http;

/** One request sent by OMHttpClient, handed to its callback when it has finished. */
public class UserRequest {
    public final String mUrl;
    public final int mMethod;

    UserRequest(String url, int method) {
        mUrl = url;
        mMethod = method;
    }
}
