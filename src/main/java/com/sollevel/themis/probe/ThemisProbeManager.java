package com.sollevel.themis.probe;

import android.content.Context;

import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMThemisProbeDoneEvent;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.themis.ThemisAPResponse;
import com.sollevel.themis.db.CacheManager;
import com.sollevel.util.Log;

/**
 * Themis probing of networks: keeps the networks probed successfully in the cache's probe table
 * for a day, so that they are not probed again before.
 */
public class ThemisProbeManager {

    private static final String TAG = "OM.ThemisProbeManager";

    private final CacheManager mCacheManager;
    private final ProbeDoneReceiver mProbeDoneReceiver = new ProbeDoneReceiver();

    public ThemisProbeManager(Context context, CacheManager cacheManager) {
        mCacheManager = cacheManager;
        mCacheManager.deleteExpiredProbeRows();
        EventCenter.getInstance().subscribe(OMThemisProbeDoneEvent.class, mProbeDoneReceiver);
    }

    public void uninitialize() {
        EventCenter.getInstance().unsubscribe(mProbeDoneReceiver);
    }

    private class ProbeDoneReceiver extends OMEventReceiver<OMThemisProbeDoneEvent> {
        @Override
        public void onEvent(OMThemisProbeDoneEvent event) {
            WiFiNetwork network = event.getProbingNetwork();
            if (event.getCompletionType() == OMThemisProbeDoneEvent.ProbeCompletionType.SUCCESSFUL && network != null) {
                ThemisAPResponse probed = new ThemisAPResponse(ThemisAPResponse.Source.CACHE);
                probed.mSSID = network.mSsid;
                probed.mBSSIDList.add(network.mStrippedBssid);
                mCacheManager.addProbeResponse(probed);
                Log.i(TAG, "Probed ", network.mSsid);
            }
        }
    }
}
