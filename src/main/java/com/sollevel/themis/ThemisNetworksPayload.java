package com.sollevel.themis;

import android.location.Location;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Carries one round of AP requests through DNS and REST: the requests still pending, the
 * succeeded requests with their responses (paired by index), the location and the timings.
 */
public class ThemisNetworksPayload {

    private ArrayList<ThemisAPRequest> mPendingAPRequestList = new ArrayList<ThemisAPRequest>();
    private final ArrayList<ThemisAPRequest> mSucceededAPRequestList = new ArrayList<ThemisAPRequest>();
    private final ArrayList<ThemisAPResponse> mSucceededResponseList = new ArrayList<ThemisAPResponse>();
    private Location mLocation;
    private long mDnsQueryTime;
    private long mQueryStartTime;
    private long mQueryEndTime;

    public ArrayList<ThemisAPRequest> getPendingAPRequestList() {
        return mPendingAPRequestList;
    }

    public void setPendingAPRequestList(ArrayList<ThemisAPRequest> pendingAPRequestList) {
        mPendingAPRequestList = pendingAPRequestList;
    }

    public String getPendingAPRequestListString() {
        return ThemisAPRequest.getLogString(mPendingAPRequestList);
    }

    public boolean isAnyPending() {
        return mPendingAPRequestList != null && !mPendingAPRequestList.isEmpty();
    }

    public ArrayList<ThemisAPRequest> getSucceededAPRequestList() {
        return mSucceededAPRequestList;
    }

    public ArrayList<ThemisAPResponse> getSucceededResponseList() {
        return mSucceededResponseList;
    }

    public void appendToSucceededList(Collection<ThemisAPRequest> requests, Collection<ThemisAPResponse> responses) {
        mSucceededAPRequestList.addAll(requests);
        mSucceededResponseList.addAll(responses);
    }

    public boolean hasSuccessfulResponses() {
        return !mSucceededResponseList.isEmpty();
    }

    public Location getLocation() {
        return mLocation;
    }

    public void setLocation(Location location) {
        mLocation = location;
    }

    public long getDnsQueryTime() {
        return mDnsQueryTime;
    }

    public void setDnsQueryTime(long dnsQueryTime) {
        mDnsQueryTime = dnsQueryTime;
    }

    public long getQueryStartTime() {
        return mQueryStartTime;
    }

    public void setQueryStartTime(long queryStartTime) {
        mQueryStartTime = queryStartTime;
    }

    public long getQueryEndTime() {
        return mQueryEndTime;
    }

    public void setQueryEndTime(long queryEndTime) {
        mQueryEndTime = queryEndTime;
    }
}
