package com.sollevel.themis;

import java.util.ArrayList;

/**
 * One access-point query for Themis: the SSID, the stripped BSSIDs seen for it and whether the
 * network is open.
 */
public class ThemisAPRequest {

    public String mSsid;
    public ArrayList<String> mBSSIDList = new ArrayList<String>();
    public boolean mIsOpen;

    @Override
    public String toString() {
        return mSsid + mBSSIDList + (mIsOpen ? " open" : "");
    }

    public static String getLogString(ArrayList<ThemisAPRequest> requests) {
        if (requests == null)
            return "";
        StringBuilder sb = new StringBuilder();
        for (ThemisAPRequest request : requests) {
            if (sb.length() > 0)
                sb.append(", ");
            sb.append(request);
        }
        return sb.toString();
    }
}
