package com.sollevel.http;

/** Told when a request of OMHttpClient has finished. */
public interface HttpCallBack {
    void httpInterfaceCallback(UserRequest userRequest);
}
