package com.sollevel.networksvc;

import android.content.Context;

import com.cytaren.networkassess.NetworkAssessParams;
import com.cytaren.networkassess.NetworkAssessResponse;

import java.util.List;

/**
 * Rates how far a hotspot can be trusted to give internet access, from 1 (not at all) to 5, 3
 * being "unknown". A blacklisted hotspot rates 1; a whitelisted one starts at 5, any other at
 * its directory confidence (0-100: 80 and up 4, 50 and up 3, above 0 2, else 1). A geocode
 * search that found it adds 1, one that did not takes 1 off; of its last five connections, most
 * reaching the internet add 1, none of at least two takes 1 off.
 */
public class NetworkAssessHelper {

    /** Where the directory parameters of an assessment came from. */
    public enum AssessmentSource {
        THEMIS, LOCAL
    }

    /** assessNetwork's results. */
    static final int ASSESS_OK = 1;
    static final int ASSESS_FAILED = 0;

    private static final int HISTORY_WINDOW = 5;
    private static NetworkAssessHelper sInstance;

    public static synchronized NetworkAssessHelper getInstance(Context context) {
        if (sInstance == null)
            sInstance = new NetworkAssessHelper();
        return sInstance;
    }

    /** Fills response.confidenceLevel; ASSESS_OK, or ASSESS_FAILED without params. */
    public int assessNetwork(NetworkAssessParams params, NetworkAssessResponse response) {
        if (params == null || response == null)
            return ASSESS_FAILED;
        if (params.blackList == 1) {
            response.confidenceLevel = 1;
            return ASSESS_OK;
        }
        int confidence;
        if (params.whiteList == 1)
            confidence = 5;
        else if (params.dirConfidenceLevel >= 80)
            confidence = 4;
        else if (params.dirConfidenceLevel >= 50)
            confidence = 3;
        else if (params.dirConfidenceLevel > 0)
            confidence = 2;
        else
            confidence = 1;
        confidence += Integer.signum(params.geocodeInfo);
        confidence += historyTrend(params.clientHistory.getHistoryList());
        response.confidenceLevel = Math.max(1, Math.min(5, confidence));
        return ASSESS_OK;
    }

    /** +1 when most recent connections reached the internet, -1 when none of two or more did. */
    private int historyTrend(List<NetworkAssessParams.ClientHistory.ConnectionHistory> history) {
        int count = Math.min(HISTORY_WINDOW, history.size());
        int reached = 0;
        for (int i = 0; i < count; i++) {
            if (history.get(i).rtnStatus == 1)
                reached++;
        }
        if (count > 0 && reached * 2 > count)
            return 1;
        return count >= 2 && reached == 0 ? -1 : 0;
    }
}
