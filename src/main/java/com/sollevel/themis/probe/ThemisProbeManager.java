package com.sollevel.themis.probe;

import android.content.Context;

import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.events.StartThemisProbeEvent;
import com.sollevel.conn.payload.ConnectivityPayload;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMThemisFindAPResponseEvent;
import com.sollevel.events.OMThemisProbeDoneEvent;
import com.sollevel.networksvc.NetworkService;
import com.sollevel.networksvc.OMNetwork;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.themis.ThemisAPResponse;
import com.sollevel.themis.ThemisNetworksResponse;
import com.sollevel.themis.db.CacheManager;
import com.sollevel.util.Log;

import java.util.List;

/**
 * Themis probing of networks: a network that a Themis rating marks for probing ("pb" 1) is
 * probed by the connection manager (StartThemisProbeEvent), unless it was probed successfully
 * within the day; those are kept in the cache's probe table for a day.
 */
public class ThemisProbeManager {

    private static final String TAG = "OM.ThemisProbeManager";

    private final Context mContext;
    private final CacheManager mCacheManager;
    private final ProbeDoneReceiver mProbeDoneReceiver = new ProbeDoneReceiver();
    private final RatingReceiver mRatingReceiver = new RatingReceiver();

    public ThemisProbeManager(Context context, CacheManager cacheManager) {
        mContext = context;
        mCacheManager = cacheManager;
        mCacheManager.deleteExpiredProbeRows();
        EventCenter.getInstance().subscribe(OMThemisProbeDoneEvent.class, mProbeDoneReceiver);
        EventCenter.getInstance().subscribe(OMThemisFindAPResponseEvent.class, mRatingReceiver);
    }

    public void uninitialize() {
        EventCenter.getInstance().unsubscribe(mProbeDoneReceiver);
        EventCenter.getInstance().unsubscribe(mRatingReceiver);
    }

    /** True when one of the rated access points was probed successfully within the day. */
    private boolean isProbedToday(ThemisAPResponse response) {
        mCacheManager.deleteExpiredProbeRows();
        List<String> probed = mCacheManager.getCachedSsids();
        for (String bssid : response.mBSSIDList)
            if (probed.contains(mCacheManager.createId(response.mSSID, bssid)))
                return true;
        return false;
    }

    private static boolean isProbeRequested(ThemisAPResponse response) {
        for (ThemisNetworksResponse network : response.getThemisNetworksResponse())
            if (network.mProbe == 1)
                return true;
        return false;
    }

    /**
     * Starts a probe of the first rated network that asks for one; the connection manager takes
     * it only in a state its transition table allows a probe from.
     */
    private class RatingReceiver extends OMEventReceiver<OMThemisFindAPResponseEvent> {
        @Override
        public void onEvent(OMThemisFindAPResponseEvent event) {
            if (event.getResponseCode() != 200 || event.getScanListResponse() == null)
                return;
            for (ThemisAPResponse response : event.getScanListResponse()) {
                OMNetwork omNetwork = NetworkService.getInstance(mContext).getOMNetwork(response.mSSID);
                if (omNetwork != null && isProbeRequested(response) && !isProbedToday(response)) {
                    WiFiNetwork network = omNetwork.getWifiNetworks().get(0);
                    Log.i(TAG, "Probing ", network.mSsid);
                    StartThemisProbeEvent start = new StartThemisProbeEvent(
                            new ConnectivityPayload(EnumConnectionMode.THEMIS_PROBE, network));
                    start.setAccumulator(new OMAccumulator("ConnectionInfo"));
                    ConnectionManagerSM.getInstance(mContext).postEvent(start);
                    return;
                }
            }
        }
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
