/*
 * Event holding the result of a find-AP query: the requests sent, the responses received, a
 * response code and four timing values, all set in the constructor. The timings are public final
 * fields, while the lists and the code are read through getters.
 */
package com.sollevel.events;

import com.sollevel.themis.ThemisAPRequest;
import com.sollevel.themis.ThemisAPResponse;

import java.util.ArrayList;

public class OMThemisFindAPResponseEvent extends OMEvent {
    /**
     * These empty lists are always replaced by the constructor arguments, so a null argument
     * leaves the getter returning null.
     */
    ArrayList<ThemisAPResponse> mAPsResponseList = new ArrayList<ThemisAPResponse>();
    ArrayList<ThemisAPRequest> mNetworkRequestList = new ArrayList<ThemisAPRequest>();
    public final long DnsQueryTime ;
    public final long HttpQueryTime ;
    public final long StartTime ;
    public final long EndTime ;
    /**
     * The default of -1 is always overwritten by the constructor's responseCode.
     */
    int mResponseCode = -1;

    public OMThemisFindAPResponseEvent(ArrayList<ThemisAPRequest> mNetworkRequestList, 
            ArrayList<ThemisAPResponse> mAPsResponseList, int responseCode, long dsnQueryTime, long httpquerytime, long startTime, long endTime) {
        this.mNetworkRequestList = mNetworkRequestList;
        this.mAPsResponseList = mAPsResponseList;
        this.mResponseCode = responseCode;
        this.DnsQueryTime = dsnQueryTime;
        this.HttpQueryTime = httpquerytime;
        this.StartTime = startTime;
        this.EndTime = endTime;

    }

    public ArrayList<ThemisAPRequest> getNetworkRequestList(){
        return mNetworkRequestList;
    }

    public ArrayList<ThemisAPResponse> getScanListResponse(){
        return mAPsResponseList;
    }

    public int getResponseCode(){
        return mResponseCode;
    }

    public long getStartTime(){
       return StartTime;
    }
    
    public long getEndTime(){
       return EndTime;
    }

}
