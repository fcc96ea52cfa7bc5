/*
 * Looks up the reputation of nearby Wi-Fi networks, answering from a local cache where it can and
 * otherwise sending AP requests to a server over DNS or REST. Each transport is rate-limited by a
 * last-call time and a do-not-call window kept in ApplicationPrefs. Batches posted with
 * postProcessNetworks become OMNetworksEvent, are filtered and cache-checked in processOMNetworks,
 * then re-posted as NewNetworksFoundEvent and sent by processNewNetworks. When a DNS query leaves
 * requests pending, it comes back as OnDnsRequestFailedEvent and may be retried over REST.
 * Outcomes go out through EventCenter as OMThemisFindAPResponseEvent, and single-network lookups
 * answer OMFindThemisStatusEvent with OMFindThemisStatusResultEvent. The constructor starts the
 * thread and subscribes the receivers, and uninitialize must be called to undo both.
 */
package com.sollevel.themis;

import android.content.Context;
import android.location.Location;

import com.sollevel.conn.BaseNetwork;
import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumOMNetworkType;
import com.sollevel.data.ApplicationPrefs;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMConnectionProgressEvent;
import com.sollevel.events.OMFindThemisStatusEvent;
import com.sollevel.events.OMFindThemisStatusResultEvent;
import com.sollevel.events.OMPolicyLoadedEvent;
import com.sollevel.events.OMProvisionEvent;
import com.sollevel.events.OMThemisFindAPResponseEvent;
import com.sollevel.networksvc.NetworkService;
import com.sollevel.networksvc.OMNetwork;
import com.sollevel.osplugin.location.LocationHelper;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.themis.db.CacheManager;
import com.sollevel.themis.dns.ThemisAPQueryResponseProcessor;
import com.sollevel.themis.dns.ThemisDnsHandler;
import com.sollevel.themis.probe.ThemisProbeManager;
import com.sollevel.update.ProvisionManager;
import com.sollevel.util.ActivityDetectionUtil;
import com.sollevel.util.Log;
import com.sollevel.util.OMDetectedActivity;
import com.sollevel.util.StringUtil;
import com.sollevel.util.iPassHandlerThread;

import java.util.ArrayList;
import java.util.List;

/**
 * Events handed to postEvent are dispatched to onEvent on this class's own handler thread; the
 * inner EventCenter receivers share the cache manager, the preferences and the probe manager field
 * with it.
 */
public class ThemisHandler extends iPassHandlerThread {
    private static String TAG = "OM.ThemisHandler";
    private static ThemisHandler mInstance;

    private Context mContext;
    private ThemisRestHelper mThemisRestHelper;
    /**
     * Shared DNS transport for batch lookups; its completions go to mDnsResponseReceiver, whereas
     * single-network lookups build their own ThemisDnsHandler with a separate callback.
     */
    private ThemisDnsHandler mThemisDnsHelper = null;
    private DnsResponseReceiver mDnsResponseReceiver;
    private ApplicationPrefs mAppPrefs;

    private ConnectivityEventListener mConnectivityEventListener;
    private ProvisionReceiver mProvisionReceiver;
    private PolicyLoadReceiver mPolicyLoadReceiver;
    /**
     * Null whenever probing is off by configuration or policy; PolicyLoadReceiver creates and
     * clears it, so every use checks for null.
     */
    private ThemisProbeManager mThemisProbeManager;
    private CacheManager mCacheManager;

    private FindThemisStatusEventHandler mFindThemisStatusEventHandler;
    /**
     * Number of consecutive deferred batches (connectivity present but processing blocked by user
     * activity) after which networks seen in both the first and the current batch are sent anyway.
     */
    private static int MAX_SCAN_LIST_WAIT = 3;
    /**
     * Used as a lower bound: a request matches a stored entry when at least this percentage of its
     * BSSIDs also appear in that entry.
     */
    private static int MAX_PERCENT_MATCH = 60;
    /**
     * Counts consecutive deferred batches in processOMNetworks; reset to 0 whenever a batch is
     * sent, answered as unreachable, or the wait limit is reached.
     */
    private int mCounterRequestNotProcessed;
    /**
     * Snapshot of the first deferred batch (taken when the counter becomes 1), compared against
     * the batch that brings the counter to MAX_SCAN_LIST_WAIT.
     */
    private ArrayList<ThemisAPRequest> mNotProcessedNetworkList;

    public ThemisHandler(Context context) {
        super(TAG);
        // The thread is started before the fields below are assigned; events only reach onEvent
        // through postEvent calls on the finished instance.
        super.start();

        mContext = context;
        // The REST helper and cache manager receive this handler so they can call back into it.
        mThemisRestHelper = new ThemisRestHelper(context, this);
        mCacheManager = new CacheManager(context, this);
        mDnsResponseReceiver = new DnsResponseReceiver();
        // Binds the shared DNS transport to DnsResponseReceiver, which decides between reporting
        // success and queuing a REST retry.
        mThemisDnsHelper = new ThemisDnsHandler(context, mDnsResponseReceiver);
        mAppPrefs = ApplicationPrefs.getInstance(context);
        mConnectivityEventListener = new ConnectivityEventListener();
        mFindThemisStatusEventHandler = new FindThemisStatusEventHandler();
        // Subscriptions come after every helper exists, so a receiver invoked by EventCenter never
        // sees an unassigned field.
        EventCenter.getInstance().subscribe(OMFindThemisStatusEvent.class, mFindThemisStatusEventHandler);
        EventCenter.getInstance().subscribe(OMConnectionProgressEvent.class, mConnectivityEventListener);
        mProvisionReceiver = new ProvisionReceiver();
        EventCenter.getInstance().subscribe(OMProvisionEvent.class, mProvisionReceiver);
        mPolicyLoadReceiver = new PolicyLoadReceiver();
        EventCenter.getInstance().subscribe(OMPolicyLoadedEvent.class, mPolicyLoadReceiver);
        // the policies loaded at start-up came before this module: the probe manager is decided now
        mPolicyLoadReceiver.onEvent(null);
    }

    /**
     * Cleans up Themis module
     */
    public void uninitialize() {
        // Unsubscribes exactly the four receivers registered in the constructor, so no EventCenter
        // callback reaches the handler after teardown.
        EventCenter.getInstance().unsubscribe(mFindThemisStatusEventHandler);
        EventCenter.getInstance().unsubscribe(mConnectivityEventListener);
        EventCenter.getInstance().unsubscribe(mProvisionReceiver);
        EventCenter.getInstance().unsubscribe(mPolicyLoadReceiver);
        // The probe manager exists only when configuration and policy both allowed it.
        if (mThemisProbeManager != null)
            mThemisProbeManager.uninitialize();
        mThemisRestHelper.uninitialize();
        mCacheManager.unregisterCacheMaintenanceReceiver(mContext);
        // The thread is shut down last, after helpers and receivers have been released.
        super.shutdown();
    }

    @Override
    protected void onEvent(AbstractEvent evt) {
        // A null event is ignored rather than dispatched.
        if (evt == null) {
            return;
        }

        try {
            // Dispatch compares exact classes, so a subclass of one of these event types would not
            // match and would be silently dropped.
            Class<? extends AbstractEvent> type = evt.getClass();
            if (type.equals(NewNetworksFoundEvent.class))
                onHandleNewNetworksFoundEvent((NewNetworksFoundEvent) evt);
            if (type.equals(OMNetworksEvent.class))
                onHandleOMNetworksEvent((OMNetworksEvent) evt);

            if (type.equals(OnDnsRequestFailedEvent.class)) {
                onHandleDnsRequestFailedEvent((OnDnsRequestFailedEvent) evt);
            }
        } catch (Exception e) {
            // Any exception from a handler is logged and the event is discarded; no failure event
            // is broadcast from here.
            Log.e(TAG, "Network AssessHandler raised exception while processing event:", e.getMessage());
        }
    }


    /**
     * Decides which transport to use for initiating processNewNetworks call and initiates the call
     *
     * @param networksPayload holds complete data about networks and responses
     */
    private void processNewNetworks(ThemisNetworksPayload networksPayload) {
         // Transport choice: Wi-Fi connected goes straight to REST; otherwise, if associated or on
         // mobile data, DNS is tried first and REST is used only when DNS did not start and mobile
         // data is not roaming. With none of these connections nothing is sent and nothing is
         // broadcast.
         if (networksPayload != null) {
            ConnectionManagerSM cm = ConnectionManagerSM.getInstance(mContext);
            if (cm.isWifiConnected()) {
                processNewNetworksOverREST(networksPayload);
            } else if (cm.isAssociated() || cm.isMdsConnected()) {
                // Passes the shared handler's own response processor, so completion is reported to
                // DnsResponseReceiver.
                boolean processing = processNewNetworksOverDNS(mThemisDnsHelper,
                                                                        networksPayload,
                                                                        mThemisDnsHelper.mResponseProcessor);
                // For example, on mobile data not roaming, a DNS call refused by its do-not-call
                // window falls through to REST; while roaming it is dropped.
                if (!processing
                        && !cm.isMdsRoaming()){
                    processNewNetworksOverREST(networksPayload);
                }
            }
        }
    }

    private boolean processNewNetworksOverDNS(ThemisDnsHandler dnsHandler,
                                      ThemisNetworksPayload networksPayload,
                                      ThemisAPQueryResponseProcessor apQueryResponseProcessor) {
        boolean processing = false;
        // Times are kept in whole seconds, matching the stored last-call times and the do-not-call
        // seconds.
        long currentTimeSecs = System.currentTimeMillis() / 1000;
        long lastDnsAPQueryCallTime = mAppPrefs.getThemisLastCallTime("ThemisDnsAPQueryLastCallTime");
        int dns_ap_query_dncs = mAppPrefs.getThemisDncs("ThemisDnsAPQueryDncs");

        // DNS is used only when a response processor exists, the rate limit allows a call now, and
        // DNS is not disabled in the debug settings.
        if (apQueryResponseProcessor != null
                && ThemisUtil.canInitiateAPICall(currentTimeSecs, lastDnsAPQueryCallTime, dns_ap_query_dncs)
                && !ThemisDebugSettings.isDNSDisabled()) {
            Log.d(TAG, "processNewNetworks via dns called for networks= ",
                    networksPayload.getPendingAPRequestListString());
            // The call time is recorded before sending, so a second request within the do-not-call
            // window is refused even if this one fails.
            mAppPrefs.setThemisLastCallTime("ThemisDnsAPQueryLastCallTime", currentTimeSecs);
            // The result reports whether the DNS query actually started; false lets callers fall
            // back or report failure.
            processing = dnsHandler.processNewNetworks(networksPayload, apQueryResponseProcessor);
        }
        return processing;
    }

    private void processNewNetworksOverREST(ThemisNetworksPayload networksPayload) {
        long currentTimeSecs = System.currentTimeMillis() / 1000;
        long lastRestAPQueryCallTime = mAppPrefs.getThemisLastCallTime("ThemisRestAPQueryLastCallTime");
        int rest_ap_query_dncs = mAppPrefs.getThemisDncs("ThemisRestAPQueryDncs");

        // Same gate as DNS but with separate REST keys, so the two transports are rate-limited
        // independently.
        if (ThemisUtil.canInitiateAPICall(currentTimeSecs, lastRestAPQueryCallTime, rest_ap_query_dncs)
                && !ThemisDebugSettings.isRESTDisabled()) {
            mAppPrefs.setThemisLastCallTime("ThemisRestAPQueryLastCallTime", currentTimeSecs);
            mThemisRestHelper.processNewNetworks(networksPayload);
        } else {
            // When REST is refused, the pending requests are reported back with status -1 and no
            // responses, so listeners are not left waiting.
            OMThemisFindAPResponseEvent findAPResponseEvent =
                    new OMThemisFindAPResponseEvent(
                            networksPayload.getPendingAPRequestList(),
                            null, -1, networksPayload.getDnsQueryTime(),
                            0, 0, 0); // this signals ping that processing failed
            EventCenter.getInstance().broadcast(findAPResponseEvent);
        }
    }

    private void onHandleNewNetworksFoundEvent(NewNetworksFoundEvent newNetworksFoundEvent) {
        if (newNetworksFoundEvent != null) {
            // The list holds AP requests already filtered and marked in processOMNetworks; it is
            // wrapped with the last known location before sending.
            ArrayList<ThemisAPRequest> networkList = newNetworksFoundEvent.getNetworkList();
            if (!isEmptyList(networkList)) {
                ThemisNetworksPayload payload = new ThemisNetworksPayload();
                payload.setPendingAPRequestList(networkList);
                payload.setLocation(getLocation());
                processNewNetworks(payload);
            } else {
                Log.i(TAG, "no networks to process");
            }
        }
    }

    private void onHandleOMNetworksEvent(OMNetworksEvent networksEvent) {
        if (networksEvent != null) {
            // Batches with a null or empty list are logged and ignored.
            ArrayList<OMNetwork> networkList = networksEvent.getNetworkList();
            if (networkList != null && networkList.size() > 0) {
                processOMNetworks(networkList);
            } else {
                Log.i(TAG, "no networks to process");
            }
        }
    }


    /**
     * This is called at Dns error. It sends HTTP request when moble (broadband) is connected
     * and is not roaming.
     */
    void onHandleDnsRequestFailedEvent(OnDnsRequestFailedEvent evt) {
        // Reached only from DnsResponseReceiver when some requests are still pending after DNS;
        // the payload still carries them.
        ConnectionManagerSM cm = ConnectionManagerSM.getInstance(mContext);
        ThemisNetworksPayload networksPayload = evt.getNetworksPayload();
        // The retry goes over REST only on non-roaming mobile data; any other state ends in the
        // failure event below with status -1.
        if (cm.isMdsConnected() && !cm.isMdsRoaming()) {
            processNewNetworksOverREST(networksPayload);
        } else {
            Log.i(TAG, String.format("Dns request failed, not forwarding to REST, " +
                            "MB connected = %s, MB Roaming = %s", cm.isMdsConnected(), cm.isMdsRoaming()));
            OMThemisFindAPResponseEvent findAPResponseEvent =
                    new OMThemisFindAPResponseEvent(networksPayload.getPendingAPRequestList(),
                            null, -1, networksPayload.getDnsQueryTime(),
                            0, 0, 0); // this signals ping that processing failed
            EventCenter.getInstance().broadcast(findAPResponseEvent);
        }
    }

    public void deleteAllCachedData() {
        // Removes every cached response, whatever its expiry.
        mCacheManager.deleteAll();
    }

    public void performCacheMaintenance() {
        // Only rows the cache manager considers expired and unknown are removed.
        mCacheManager.deleteExpiredUnknownRows();
    }

    public boolean isSsidInCache(String ssid) {
        // Looks up by SSID alone, with no BSSID check.
        return mCacheManager.isSsidPresentInCache(ssid);
    }

    private boolean isEmptyList(ArrayList<ThemisAPRequest> networkList) {
        // True for both null and an empty list.
        if(networkList != null && networkList.size() > 0) {
            return false;
        }
        return true;
    }

    // EVENT POST HELPERS

    /**
     * This is called when the scanning is
     * completed and a new networks list is discovered.
     * @param networkList list of scan results
     */
    public void postNewNetworksFound(ArrayList<ThemisAPRequest> networkList){
        // postEvent only queues the event; the network request happens later on the handler
        // thread. Failures to queue are logged and swallowed.
        try{
            NewNetworksFoundEvent networksEvent = new NewNetworksFoundEvent(networkList);
            postEvent(networksEvent);
        }catch(Exception ex){
            if(ex != null)
                Log.e(TAG, "Exception:",ex.getMessage());
        }
    }

    /**
     * Entry point for batches of networks; the returned work runs later in processOMNetworks on
     * the handler thread.
     */
    public void postProcessNetworks(ArrayList<OMNetwork> omNetworks) {
        try {
            OMNetworksEvent networksEvent = new OMNetworksEvent(omNetworks);
            postEvent(networksEvent);
        } catch(Exception ex) {
            if(ex != null)
                Log.e(TAG,"Exception:",ex.getMessage());
        }
    }

    private boolean checkBssidMatch(ArrayList<String> unhandledBSSIDs, ArrayList<String> requestBSSIDs){
        // requestBSSIDs must be non-empty because it is the divisor; processOMNetworks only builds
        // requests that have at least one BSSID.
        int totalElemnt = requestBSSIDs.size();
        int matchingCount = 0;
        // Each request BSSID is counted at most once thanks to the break, even if the other list
        // repeats it.
        for (String requestBSSID : requestBSSIDs) {
            for (String unhandledBSSID : unhandledBSSIDs) {
                if(requestBSSID.equals(unhandledBSSID)){
                    matchingCount++;
                    break;
                }
            }
        }
        // Integer division truncates: 3 of 5 gives 60 and matches; 2 of 4 gives 50 and does not; 5
        // of 9 gives 55 and does not.
        int percentMatched = (matchingCount * 100) / totalElemnt ;

        return percentMatched >= MAX_PERCENT_MATCH;
    }

    private boolean checkNetworkMatchInNotProcessedNetworkList(ThemisAPRequest requestAP){
        boolean isMatched = false;
        // mNotProcessedNetworkList is set when the counter first reaches 1, which always happens
        // before the counter can reach MAX_SCAN_LIST_WAIT, the only point this is called.
        if(!mNotProcessedNetworkList.isEmpty()) {
            for (ThemisAPRequest unhandledAP : mNotProcessedNetworkList) {
                // Only entries with the same SSID are compared; the first one whose BSSIDs overlap
                // enough ends the search.
                if(requestAP.mSsid.equals(unhandledAP.mSsid)){
                    if(checkBssidMatch(unhandledAP.mBSSIDList,requestAP.mBSSIDList)){
                        isMatched = true;
                        break;
                    }
                }
            }
        }
        return isMatched;
    }

    private void postThemisRequest(ArrayList<ThemisAPRequest> networkRequestList){
        //  mark all as being processed
        for (ThemisAPRequest apRequest : networkRequestList) {
            // Status 1 is set by SSID through NetworkService; it is neither -1 nor 100, the only
            // values isThemisStatusKnownOrInProgress treats as needing a lookup.
            NetworkService.getInstance(mContext).setThemisRankingStatus(apRequest.mSsid, 1);
        }
        Log.i(TAG, "New networks for processing " + ThemisAPRequest.getLogString(networkRequestList));
        // Re-posts the requests so the network call itself happens on the handler thread through
        // onHandleNewNetworksFoundEvent.
        postNewNetworksFound(networkRequestList);
    }

    /**
     * This function checks the cache for any known networks which have already been processed by Themis.
     * If the response is in cache it sends the cached result to Ping for evaluation.
     * Otherwise it routes the request to Themis so that it can be server side processed.
     *
     * @param omNetworks List of unknown networks which need to be processed.
     **/

    private void processOMNetworks(ArrayList<OMNetwork> omNetworks) {
        try {
            ArrayList<ThemisAPRequest> networkRequestList = new ArrayList<>();
            ArrayList<ThemisAPResponse> cachedResponses = new ArrayList<>();
            // Evaluated once for the whole batch; its negation is passed to the cache as
            // ignoreExpiryTime, so while new lookups are blocked an expired cached entry is still
            // accepted.
            boolean canProcessNewNetworks = canProcessNewNetworks();
            if (omNetworks != null && omNetworks.size() > 0) {
                for (OMNetwork omNetwork : omNetworks) {
                    // Networks whose members all have a known or in-progress status are skipped,
                    // so they get neither a cached answer nor a new request.
                    if (!isThemisStatusKnownOrInProgress(omNetwork)) {
                        ThemisAPResponse cachedResponse = mCacheManager.getResponse(omNetwork, !canProcessNewNetworks);
                        if (cachedResponse != null) {
                            cachedResponses.add(cachedResponse);
                        } else { // no response, prepare the AP request
                            List<WiFiNetwork> wifiNetworksList = omNetwork.getWifiNetworks();
                            if (wifiNetworksList.size() > 0) {
                                // One request per OMNetwork: the SSID comes from the last non-null
                                // member, the BSSID list gathers every non-empty stripped BSSID,
                                // and the request is marked open as soon as any member has no
                                // security.
                                ThemisAPRequest ap = new ThemisAPRequest(); // one ap request per om network
                                ap.mIsOpen = false;
                                for (WiFiNetwork network : wifiNetworksList) {
                                    if (network != null) {
                                        ap.mSsid = network.mSsid;
                                        if (!StringUtil.isNullOrEmpty(network.mStrippedBssid))
                                            ap.mBSSIDList.add(network.mStrippedBssid);
                                        if (!ap.mIsOpen)
                                            ap.mIsOpen = !network.hasSecurity();
                                    }
                                }
                                // For example, an OMNetwork whose members all lack a stripped
                                // BSSID produces no request and no response event.
                                if (ap.mBSSIDList.size() > 0) // don't send a request if we don't get a bssid
                                    networkRequestList.add(ap);
                            }
                        }
                    }
                }
            }

            if (networkRequestList.size() > 0) {
                // Three outcomes: send now; report failure with status 0 when there is no
                // connectivity at all; or defer because the user is moving.
                if (canProcessNewNetworks) {
                    mCounterRequestNotProcessed = 0;
                    postThemisRequest(networkRequestList);
                } else if (!isConnectivityAvailable()) {
                    mCounterRequestNotProcessed = 0;
                    // The whole batch is answered with status 0 and no responses, so listeners
                    // learn it was not sent.
                    OMThemisFindAPResponseEvent findAPResponseEvent =
                            new OMThemisFindAPResponseEvent(networkRequestList,
                                    null, 0, 0, 0, 0, 0);
                    EventCenter.getInstance().broadcast(findAPResponseEvent);
                } else {
                    // Deferral example: batch A is deferred (counter 1, A is stored), batch B is
                    // deferred (counter 2, nothing stored), batch C brings the counter to 3, and
                    // only C's requests whose SSID is in A with at least 60 percent of their
                    // BSSIDs also in A are sent. B is never sent.
                    mCounterRequestNotProcessed++;
                    if(mCounterRequestNotProcessed == 1){
                        mNotProcessedNetworkList = networkRequestList;
                    }
                    if(mCounterRequestNotProcessed == MAX_SCAN_LIST_WAIT){
                        Log.d(TAG, "Counter for RequestNotProcessed reached maximum");
                        ArrayList<ThemisAPRequest> movingNetworkRequestList = new ArrayList<>();
                        for (ThemisAPRequest apRequest : networkRequestList) {
                            if(checkNetworkMatchInNotProcessedNetworkList(apRequest)){
                                movingNetworkRequestList.add(apRequest);
                            }
                        }
                        if(movingNetworkRequestList.size() > 0){
                            Log.i(TAG, "Request to Process moving networks");
                            postThemisRequest(movingNetworkRequestList);
                        }
                        // The counter restarts after the wait limit whether or not any request
                        // matched, so the next deferred batch becomes the new snapshot.
                        mCounterRequestNotProcessed = 0;
                    }
                }
            } else {
                Log.d(TAG, "no networks found to assess using Themis Server");
            }
            // Cached answers are broadcast with status 200 and no request list, independently of
            // which branch handled the uncached requests.
            if (cachedResponses.size() > 0) {
                OMThemisFindAPResponseEvent findAPResponseEvent =
                        new OMThemisFindAPResponseEvent(null, cachedResponses,
                                200, 0, 0, 0, 0);
                EventCenter.getInstance().broadcast(findAPResponseEvent);
            }
        } catch (Exception ex) {
            // Exceptions are logged and the batch is dropped, including any cached responses not
            // yet broadcast.
            if (ex != null)
                Log.e(TAG, "Exception:", ex.getMessage());
        }
    }

    private boolean isThemisStatusKnownOrInProgress(OMNetwork omNetwork) {
        // Returns false as soon as any member has status -1 or 100; an OMNetwork with no members
        // returns true and is therefore skipped.
        List<WiFiNetwork> wifiNetworkList = omNetwork.getWifiNetworks();
        for (WiFiNetwork network : wifiNetworkList) {
            switch (network.getThemisRankingStatus()) {
                case -1:
                case 100:
                    return false;
            }
        }
        return true;
    }

    private boolean isConnectivityAvailable() {
        boolean available = false;
        // Connectivity counts only when the app's activated state is 2; then being associated or
        // online is enough.
        if (mAppPrefs.getAppActivatedState() == 2) {
            ConnectionManagerSM cm = ConnectionManagerSM.getInstance(mContext);
            available = cm.isAssociated() || cm.isOnline();
        } else {
            Log.i(TAG, "App is not activated, cant process, current state is = "
                    + ApplicationPrefs.getAppActivatedStateString(mAppPrefs.getAppActivatedState()));
        }
        return available;
    }

    private boolean canProcessNewNetworks() {
        OMDetectedActivity lastDetectedActivity = ActivityDetectionUtil.getLastDetectedActivity();
        if (lastDetectedActivity != null) {
            // While the last detected activity is running, cycling or in a vehicle, new lookups
            // are not started; with no detected activity only connectivity decides.
            switch(lastDetectedActivity.getActivityType()) {
                case RUNNING:
                case ON_BICYCLE:
                case IN_VEHICLE:
                    return false; // we don't process the pending set of OM network if the user is active at the time the request is received
            }
        }
        return isConnectivityAvailable();
    }

    /*
    Checks if the network is cached to setThemisNetworksResponse()
     */
    public void updateThemisResponseFromCache(WiFiNetwork network) {
        // The cache is queried with ignoreExpiryTime true, so an expired entry still updates the
        // network; nothing happens if the SSID has no OMNetwork or no cached entry.
        OMNetwork omNetwork = NetworkService.getInstance(mContext).getOMNetwork(network.mSsid);
        if (omNetwork != null) {
            ThemisAPResponse response = mCacheManager.getResponse(omNetwork, true);
            if (response != null) {
                Log.i(TAG, "Response for this network pair is updated", network.getSSID());
                network.setThemisNetworksResponse(mContext, response);
            }
        }
    }

    /**
     * Add an entry to reputation cache
     */
    public void updateCache(WiFiNetwork network, ThemisAPResponse apResponse) {
        // Responses that were themselves read from the cache are not written back, so their stored
        // expiry is not refreshed.
        if (apResponse.getSource() != ThemisAPResponse.Source.CACHE) { // only add to cache if the response didn't come from cache
            mCacheManager.add(network, apResponse);
        }
    }

    /**
     * Get cache entry for a network
     */
    public ThemisAPResponse getCachedResponse(OMNetwork network, boolean ignoreExpiryTime) {
        // Passes ignoreExpiryTime straight through; true lets callers use expired entries.
        return mCacheManager.getResponse(network, ignoreExpiryTime);
    }

    private Location getLocation() {
        return LocationHelper.getInstance(mContext).getLastLocation();
    }

    private class ProvisionReceiver extends OMEventReceiver<OMProvisionEvent> {

        @Override
        public void onEvent(OMProvisionEvent event) {
            // Only a successful, completed provisioning run that was not the start-up one resets
            // cache expiry times; start-up, failed or partial runs leave the cache alone.
            ProvisionManager.ProvisionOperationState operationState = event.getOperationState();
            ProvisionManager.ProvisionResult result = event.getResult();
            boolean isStartUp =  event.isStartUp();
            if (operationState == ProvisionManager.ProvisionOperationState.PROVISION_COMPLETED &&
                    result == ProvisionManager.ProvisionResult.SUCCESS && !isStartUp) {
                // if we have received a new profile/policy update, update the expiry time of any cached responses
                Log.i(TAG, "Profile updated. Reset cached response expiry time");
                mCacheManager.resetExpiryTime(); // reset expiry time
            }
        }
    }

    private class PolicyLoadReceiver extends OMEventReceiver<OMPolicyLoadedEvent> {
        @Override
        public void onEvent(OMPolicyLoadedEvent event){
            // The event argument is never read, so the constructor can call this with null. An
            // existing manager is torn down when policy now disables probing; otherwise one is
            // created only when preferences allow it and policy does not disable it.
            if (mThemisProbeManager != null) {
                if (ThemisUtil.isProbeDisabledInPolicy()) {
                    mThemisProbeManager.uninitialize();
                    // Clearing the field lets a later policy load create a fresh manager.
                    mThemisProbeManager = null;
                }
            } else {
                if (!mAppPrefs.allowThemisProbe()) {
                    Log.e(TAG, "ThemisProbe not allowed by configuration");
                } else {
                    if (!ThemisUtil.isProbeDisabledInPolicy()) {
                        Log.i(TAG, "Loading ThemisProbe");
                        // The new probe manager shares this handler's cache manager.
                        mThemisProbeManager = new ThemisProbeManager(mContext, mCacheManager);
                    } else {
                        Log.e(TAG, "ThemisProbe is disabled through policy");
                    }
                }
            }
        }
    }

    /**
     * Monitor connection-related events to maintain the reputation cache
     */
    private class ConnectivityEventListener extends OMEventReceiver<OMConnectionProgressEvent> {

        @Override
        public void onEvent(OMConnectionProgressEvent event) {
            // Only Wi-Fi events are handled; the network is cast to WiFiNetwork only after its
            // type is checked.
            if (event != null) {
                BaseNetwork baseNetwork = event.getNetwork();
                if (baseNetwork.getNetworkType() == EnumOMNetworkType.WIFI) { // check if this is a Wi-Fi event
                    WiFiNetwork wiFiNetwork = (WiFiNetwork) baseNetwork;
                    switch (event.getStatus()) {
                        case LOGIN_SUCCESS: // Relax TTL on login success
                            // TTL is upgraded on login success only for user-probed connections,
                            // while the connected case below touches only networks that are not
                            // user-probed, so one connection does not trigger both.
                            if (wiFiNetwork.isUserProbeEnabled()) {
                                Log.i(TAG, "Upgrading TTL for user-probed connection");
                                mCacheManager.upgradeSuccessfulTtl(wiFiNetwork.getSSID());
                            }
                            break;
                        case CONNECTED: // update cache timestamp when successfully connected
                            if (!wiFiNetwork.isUserProbeEnabled()) {
                                mCacheManager.upgradeSuccessfullyConnectedNetwork(wiFiNetwork);
                            }
                            break;
                        case LOGIN_FAILED:// downgrade the TTL on failure with the following error codes
                            // Only these listed status codes downgrade the cached entry; any other
                            // login failure code leaves the cache unchanged.
                            switch (event.getStatusCode()) {
                                case 17103:
                                case 17105:
                                case 17501:
                                case 18100:
                                    mCacheManager.downgradeFailedNetwork(wiFiNetwork.getSSID());
                                    break;
                            }
                            break;
                    }
                }
            }
        }
    }

    private class FindThemisStatusEventHandler extends OMEventReceiver<OMFindThemisStatusEvent> {

        @Override
        public void onEvent(final OMFindThemisStatusEvent event) {
            // Single-network lookup: an unexpired cached entry answers immediately; otherwise a
            // DNS-only query is made for this network alone and its result is handled in
            // handleFindThemisStatusResult.
            final WiFiNetwork network = event.getNetwork();
            OMNetwork omNetwork = NetworkService.getInstance(mContext).getOMNetwork(network.mSsid);
            if (omNetwork != null) {
                // Expiry is honoured here (false), unlike updateThemisResponseFromCache, so a
                // stale entry triggers a fresh lookup.
                ThemisAPResponse response = mCacheManager.getResponse(omNetwork, false); // attempt to look up the cache
                if (response != null) {
                    network.setThemisNetworksResponse(mContext, response); // set the result
                    // On a cache hit both a per-network result and a status-200 find response are
                    // broadcast, then the method returns.
                    EventCenter.getInstance().broadcast(new OMFindThemisStatusResultEvent(network, true)); // send back the result
                    // also notify listeners that we have a fresh copy of this network
                    ArrayList<ThemisAPResponse> cachedResponses = new ArrayList<>();
                    cachedResponses.add(response);
                    OMThemisFindAPResponseEvent findAPResponseEvent =
                            new OMThemisFindAPResponseEvent(null, cachedResponses,
                                    200, 0, 0, 0, 0);
                    EventCenter.getInstance().broadcast(findAPResponseEvent);
                    return;
                }
            }
            // Without connectivity the lookup fails at once with a false result.
            if (!isConnectivityAvailable()) {
                EventCenter.getInstance().broadcast(new OMFindThemisStatusResultEvent(network, false)); // send back the result
            } else {
                ThemisAPRequest apRequest = new ThemisAPRequest();
                apRequest.mSsid = network.mSsid;
                // BSSIDs come from NetworkService's associated list for the SSID rather than from
                // the event's network, and are stripped the same way as in processOMNetworks.
                List<String> bssids = NetworkService.getInstance(mContext).getAssociatedBSSIDs(network.mSsid);
                for (String bssid : bssids) {
                    String strippedBssid = network.stripBssid(bssid);
                    if (!StringUtil.isNullOrEmpty(strippedBssid))
                        apRequest.mBSSIDList.add(strippedBssid);
                }
                apRequest.mIsOpen = !network.hasSecurity();
                // With no usable BSSID no request is sent and the lookup fails.
                if (apRequest.mBSSIDList.size() == 0) {
                    EventCenter.getInstance().broadcast(new OMFindThemisStatusResultEvent(network, false)); // send back the result
                    return;
                }
                ArrayList<ThemisAPRequest> list = new ArrayList<>();
                list.add(apRequest);
                ThemisNetworksPayload payload = new ThemisNetworksPayload();
                payload.setPendingAPRequestList(list);
                payload.setLocation(getLocation());
                // A dedicated DNS handler routes completion to handleFindThemisStatusResult
                // instead of DnsResponseReceiver, so this path never falls back to REST and never
                // updates the stored do-not-call seconds.
                ThemisDnsHandler handler = new ThemisDnsHandler(mContext, new ThemisAPQueryResponseProcessor.ResponseProcessingCompleted() {
                    @Override
                    public void onResponseProcessingCompleted(ThemisNetworksPayload networksPayload, int doNotCallSeconds) {
                        handleFindThemisStatusResult(network, networksPayload);
                    }
                });
                // The shared DNS last-call time is still used, so a recent batch query can make
                // this lookup fail with a false result.
                if (!processNewNetworksOverDNS(handler, payload, handler.mResponseProcessor)) {
                    EventCenter.getInstance().broadcast(new OMFindThemisStatusResultEvent(network, false)); // send back the result
                }
            }
        }

        private void handleFindThemisStatusResult(WiFiNetwork network, ThemisNetworksPayload payload) {
            // Any successful response counts as success; otherwise the lookup reports false
            // without caching anything.
            if (payload.hasSuccessfulResponses()) {
                ArrayList<ThemisAPResponse> responses = payload.getSucceededResponseList();
                // Status 2 is set on the network before its response is attached and cached.
                network.setThemisRankingStatus(2);
                ThemisAPResponse response = responses.get(0); // we always have one response because we sent one AP request
                network.setThemisNetworksResponse(mContext, response); // set the result
                // updateCache skips responses whose source is the cache, so only fresh server
                // answers are stored.
                updateCache(network, responses.get(0));
                network.setDirParamsAssessed(false); // force re-assessment when we have the most up to date value available
                // Re-assessment runs synchronously after the flag reset, so the result event below
                // follows the updated assessment.
                NetworkService.getInstance(mContext).assessNetworkSync(network);
                EventCenter.getInstance().broadcast(new OMFindThemisStatusResultEvent(network, true)); // send back the result
                // also notify listeners that we have a fresh copy of this network
                OMThemisFindAPResponseEvent findAPResponseEvent =
                        new OMThemisFindAPResponseEvent(payload.getSucceededAPRequestList(),
                                payload.getSucceededResponseList(),
                                200, payload.getDnsQueryTime(), 0, payload.getQueryStartTime(), payload.getQueryEndTime());
                EventCenter.getInstance().broadcast(findAPResponseEvent);
            } else {
                EventCenter.getInstance().broadcast(new OMFindThemisStatusResultEvent(network, false)); // send back the result
            }
        }
    }

    private class DnsResponseReceiver implements ThemisAPQueryResponseProcessor.ResponseProcessingCompleted {

        @Override
        public void onResponseProcessingCompleted(ThemisNetworksPayload networksPayload, int doNotCallSeconds) {
            // If any request is still pending, the whole payload is queued back onto the handler
            // thread for a possible REST retry; otherwise the succeeded requests and responses are
            // broadcast with status 200.
            if (networksPayload.isAnyPending()) {
                postEvent(new OnDnsRequestFailedEvent(networksPayload));
            } else {
                OMThemisFindAPResponseEvent findAPResponseEvent =
                        new OMThemisFindAPResponseEvent(networksPayload.getSucceededAPRequestList(),
                                networksPayload.getSucceededResponseList(),
                                200, networksPayload.getDnsQueryTime(), 0, networksPayload.getQueryStartTime(), networksPayload.getQueryEndTime());
                EventCenter.getInstance().broadcast(findAPResponseEvent); // this signals ping that the "processing" succeeded and passes back what we have received
            }
            // The server's do-not-call seconds are stored in both cases and gate the next DNS call
            // through canInitiateAPICall.
            mAppPrefs.setThemisDncs("ThemisDnsAPQueryDncs",doNotCallSeconds);
        }
    }

    // EVENT CLASSES
    class OnDnsRequestFailedEvent extends AbstractEvent {
        /**
         * Internal event that carries a partly answered DNS payload from the DNS callback back
         * onto the handler thread.
         */
        private final ThemisNetworksPayload mNetworksPayload;

        public OnDnsRequestFailedEvent(ThemisNetworksPayload networksPayload) {
            super("OnDnsRequestFailedEvent");
            mNetworksPayload = networksPayload;
        }

        ThemisNetworksPayload getNetworksPayload() {
            return mNetworksPayload;
        }
    }

    /**
     * Uses the protected named constructor so its name differs from the base event; onEvent
     * matches this exact class.
     */
    class NewNetworksFoundEvent extends NetworksFoundEvent {
        public NewNetworksFoundEvent(ArrayList<ThemisAPRequest> wifiNetworkList) {
            super("NewNetworksFoundEvent");
            mThemisAPRequestList = wifiNetworkList;
        }
    }

    class OMNetworksEvent extends AbstractEvent {
        /**
         * List of networks handed to processOMNetworks; it may be null, which
         * onHandleOMNetworksEvent treats as empty.
         */
        protected ArrayList<OMNetwork> mOMNetworksList;
        protected OMNetworksEvent(String name){
            super(name);
        }

        public OMNetworksEvent(ArrayList<OMNetwork> networkList){
            super("OMNetworksEvent");
            mOMNetworksList = networkList;
        }

        public ArrayList<OMNetwork> getNetworkList(){
            return mOMNetworksList;
        }
    }

    /**
     * Base holder for an AP request list; onEvent dispatches only the NewNetworksFoundEvent
     * subclass, not this class itself.
     */
    class NetworksFoundEvent extends AbstractEvent {
        protected ArrayList<ThemisAPRequest> mThemisAPRequestList;

        protected NetworksFoundEvent(String name) {
            super(name);
        }

        public NetworksFoundEvent(ArrayList<ThemisAPRequest> networkList) {
            super("NetworksFoundEvent");
            mThemisAPRequestList = networkList;
        }

        public ArrayList<ThemisAPRequest> getNetworkList() {
            return mThemisAPRequestList;
        }
    }

}
