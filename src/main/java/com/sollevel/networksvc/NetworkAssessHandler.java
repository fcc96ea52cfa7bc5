/*
 * Computes a confidence value for Wi-Fi networks from directory lists, geocode search results and
 * stored connection history, and writes it to each network with setConfidence. The public post
 * methods wrap their arguments in event objects and hand them to postEvent; onEvent then routes
 * each event by its exact class to a handler method. Handlers fill the network's
 * NetworkAssessParams in a fixed order: directory and list flags with full history first, then
 * geocode info, then the confidence call. The geocode SSID list and status are handler fields set
 * only by a geocode event and read by every later assessment, so networks assessed before the
 * first such event get status 0, meaning search not available. A per-network dir-params flag makes
 * the directory step run once until a credential status event clears it.
 */
package com.sollevel.networksvc;

import android.content.Context;

import com.cytaren.networkassess.NetworkAssessParams;
import com.cytaren.networkassess.NetworkAssessResponse;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.data.BlacklistNetworkStore;
import com.sollevel.data.RecentConnectionRecord;
import com.sollevel.data.WhiteListNetworkStore;
import com.sollevel.database.RecentConnectionHelper;
import com.sollevel.events.OMRecentConnectionHistoryEvent;
import com.sollevel.util.Log;
import com.sollevel.util.Util;
import com.sollevel.util.iPassHandlerThread;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * Assesses Wi-Fi networks on its own thread, using directory, geocode,
 * credential status and connection history parameters, and sets the
 * resulting confidence on each network.
 */
public class NetworkAssessHandler extends iPassHandlerThread {

    /**
     * Tag passed to every log call made by this handler.
     */
    private static String TAG = "OM.NetworkAssessHandler";
    private static NetworkAssessHandler mInstance;
    private NetworkAssessHelper mNwAssessHelper;
    private Context mContext;
    private List<String> mGeoCodeSSIDList;
    /**
     * Starts as LIBRARY_SEARCH_NOT_AVAILABLE and changes only when an AssessGeocodeEvent is
     * handled; setGeoCodeAssessmentParams copies it, or a value derived from it, into each
     * network's geocodeInfo.
     */
    private int mGeocodeStatus = 0;
    /**
     * The three geocode search states stored in mGeocodeStatus and written to geocodeInfo.
     */
    private static final int LIBRARY_SEARCH_NOT_AVAILABLE = 0;
    private static final int LIBRARY_SEARCH_POSITIVE = 1;
    private static final int LIBRARY_SEARCH_NEGATIVE = -1;
    /**
     * Directory confidence used on the local path when the network record's INPR is -1.
     */
    private final int DEFAULT_INPR = 100;

    /**
     * The helper is fetched before the thread is started, so it is set by the time any event
     * reaches a handler method; the thread runs from construction until uninitialize.
     */
    public NetworkAssessHandler(Context context) {
        super(TAG);
        mContext = context;
        mNwAssessHelper = NetworkAssessHelper.getInstance(mContext);

        // start the thread
        super.start();

    }

    @Override
    protected void onEvent(iPassHandlerThread.AbstractEvent evt) {
        // A null event is dropped without logging.
        if (evt != null) {

            try {
                // Exact class comparison matters here: AssessConnectionHistoryEvent extends
                // AssessNetworkEvent, and an instanceof test in this order would send history
                // events to the plain network handler. An event of any class not listed falls
                // through all four branches and nothing happens.
                Class<? extends iPassHandlerThread.AbstractEvent> type = evt.getClass();
                if (type.equals(AssessNetworkEvent.class)) {
                    onHandleNetworkAssessEvent((AssessNetworkEvent) evt);
                } else if (type.equals(AssessGeocodeEvent.class)) {
                    onHandleGeoAssessment((AssessGeocodeEvent) evt);
                } else if (type.equals(AssessCredStatusEvent.class)) {
                    onHandleCredStatusAssessment((AssessCredStatusEvent) evt);
                } else if (type.equals(AssessConnectionHistoryEvent.class)) {
                    onHandleConnHistoryAssessment((AssessConnectionHistoryEvent) evt);
                }
            } catch (Exception e) {
                // Only the exception message is logged; the current event is abandoned part way
                // and onEvent returns normally.
                Log.e(
                        TAG,
                        "Network AssessHandler raised exception while processing event:",
                        e.getMessage());
            }
        }
    }

    /**
     * Stops the thread started in the constructor.
     */
    public void uninitialize() {
        super.shutdown();
    }

    private void onHandleNetworkAssessEvent(AssessNetworkEvent assessNetworkEvent) {
        if (assessNetworkEvent != null) {
            WiFiNetwork network = assessNetworkEvent.getNetwork();
            assessNetwork(network);
        }
    }

    // API to assess a network synchronously
    protected void assessNetwork(WiFiNetwork network) {
        if (network != null) {
            Log.i(TAG, "assessNetwork called for network= ", network.toString());
            // The directory step is skipped inside setDirAssessmentParams once the network's
            // dir-params flag is set, while geocode info is rewritten on every call from the
            // current handler fields.
            if (network.isAssessSupported()) {
                setDirAssessmentParams(mContext, network); // set directory params for security assessment
                setGeoCodeAssessmentParams(network);   // set Geoloation parameters
                                   
                // assess the network synchronously and based on returned values set the confidence, annotation
                setConfidenceAndAnnotation(network);
            } else {
                Log.d(TAG, "Network already assessed or not supported= ", network.toString());
            }

        }

    }

    /**
     * Both handler fields are overwritten before the status check, so a status of 0 still replaces
     * any earlier SSID list and status for all later assessments, even though no network is
     * reassessed now.
     */
    private void onHandleGeoAssessment(AssessGeocodeEvent assessGeocodeEvent) {
        if (assessGeocodeEvent != null) {
            mGeoCodeSSIDList = assessGeocodeEvent.getSsidList();
            mGeocodeStatus = assessGeocodeEvent.getGeocodeStatus();

           // assess the networks only if the geocode search is available
            if (mGeocodeStatus != LIBRARY_SEARCH_NOT_AVAILABLE) {
                ArrayList<WiFiNetwork> networkList = assessGeocodeEvent.getNetworkList();
                if (!isEmptyList(networkList)) {
                    for (ListIterator<WiFiNetwork> iterator = networkList.listIterator(); iterator
                            .hasNext();) {
                        WiFiNetwork wifiNet = iterator.next();
                        // Networks that do not support assessment keep their current confidence.
                        if (wifiNet.isAssessSupported()) {
                            setGeoCodeAssessment(wifiNet);
                        }
                    }
                } else {
                    Log.i(TAG, "no networks to assess");
                }
            }
        }
    }

    /**
     * Handles one new connection record for one network, either by running the full assessment or
     * by prepending the record to the existing history.
     */
    private void onHandleConnHistoryAssessment(AssessConnectionHistoryEvent assessConnectionHistoryEvent) {
        if (assessConnectionHistoryEvent != null) {
            WiFiNetwork wifiNet = assessConnectionHistoryEvent.getNetwork();
            if (wifiNet != null) {
                if (!wifiNet.isAssessSupported()){
                    Log.i(TAG, "assess not required, return");
                    return;
                }
                
                Log.i(TAG, "assessing history for", wifiNet.mSsid);

                // The params are created here because setHistoryParam below reads clientHistory
                // from them.
                if (wifiNet.getAssessmentParams() == null) { //assessment params are null for a new network
                    wifiNet.setAssessmentParams(new NetworkAssessParams());
                }
                //if dir params are not assessed run the complete assessment
                //that includes Geolocation, Dir Params, Reputation parameters
                if (!wifiNet.isDirParamsAssessed()) { 
                    setDirAssessmentParams(mContext, wifiNet); /*set directory params for security assessment*/
                    setGeoCodeAssessmentParams(wifiNet); /*set Geolocation parameters*/

                    /* assess the network synchronously and based on returned values set the confidence, annotation*/
                    setConfidenceAndAnnotation(wifiNet);
                } else if (setHistoryParam(
                        assessConnectionHistoryEvent.getRecentConnectionRecord(),
                        wifiNet.getAssessmentParams().clientHistory)) {
                    /* reputation values changed, assess and set confidence, annotation*/
                    setConfidenceAndAnnotation(wifiNet);
                }
            }
        }
    }

    /**
     * Reassesses networks after a credential state change, but only those that support assessment
     * and have at least one stored connection record; the others are left untouched.
     */
    private void onHandleCredStatusAssessment(AssessCredStatusEvent assessCredStatusEvent) {
        if (assessCredStatusEvent != null) {
            ArrayList<WiFiNetwork> networkList = assessCredStatusEvent.getNetworkList();
            if (!isEmptyList(networkList)) {
                for (ListIterator<WiFiNetwork> iterator = networkList.listIterator(); iterator
                        .hasNext();) {
                    WiFiNetwork network = iterator.next();
                    //reassess only networks that have a connection history
                    if ((null != network) && network.isAssessSupported() ) {
                        List<RecentConnectionRecord> recentconnectionHistory = RecentConnectionHelper
                                .getInstance(mContext).getClientHistory(network.mSsid, network.mBssid, 0);

                            if(recentconnectionHistory != null && recentconnectionHistory.size() > 0 ){
                                //this will force the assessment in assessNetwork
                                Log.i(TAG, "reassess due to credState for network=", network.mSsid);
                                // Clearing the flag makes setDirAssessmentParams run again inside
                                // assessNetwork, rereading the directory source, list membership
                                // and the full history.
                                network.setDirParamsAssessed(false);
                                assessNetwork(network);
                            }
                    }
                }
            } else {
                Log.i(TAG, "no networks to assess");
            }
        }
    }

    /**
     * Worked cases for the geocode value: status 1 with list ["A","B"] gives 1 for SSID "A" and -1
     * for SSID "C"; status 1 with a null list gives -1; status -1 or 0 is copied unchanged.
     */
    private void setGeoCodeAssessmentParams(WiFiNetwork network) {
        if (network != null) {
            if (network.getAssessmentParams() == null) {
                network.setAssessmentParams(new NetworkAssessParams());
            }

            boolean isFound = false;
            if (mGeocodeStatus == LIBRARY_SEARCH_POSITIVE) {
                if (mGeoCodeSSIDList != null) {
                    if (mGeoCodeSSIDList.contains(network.mSsid)) {
                        isFound = true;
                        network.getAssessmentParams().geocodeInfo = mGeocodeStatus;
                    }
                }
                // in case the network is not found int he geocode SSID list for a positve geocode status 
                // set geocodeinfo to negative search value
                if (!isFound) {
                    network.getAssessmentParams().geocodeInfo = LIBRARY_SEARCH_NEGATIVE;
                }
            } else {
                network.getAssessmentParams().geocodeInfo = mGeocodeStatus;
            }
        }
    }

    //assess and update confidence after a geocode status update
    private void setGeoCodeAssessment(WiFiNetwork network) {
        // Used only by the geocode event path; the network is reassessed even when its directory
        // params were already filled.
        if (network != null && network.isAssessSupported()) {
            if (network.getAssessmentParams() == null) {
                network.setAssessmentParams(new NetworkAssessParams());
            }

            if (!network.isDirParamsAssessed()){
                setDirAssessmentParams(mContext, network); //set directory params for security assessment
            } 
            setGeoCodeAssessmentParams(network); //set Geolocation parameters
            setConfidenceAndAnnotation(network); //call assess
        }
    }

    /**
     * Runs at most once per network until the dir-params flag is cleared, and only for networks
     * that support assessment. The source is chosen by the Themis checks: Themis data when its
     * status is known and usable, otherwise the local record and the blacklist and whitelist
     * stores.
     */
    private void setDirAssessmentParams(Context context, WiFiNetwork network) {
        if (network != null) {
            if (network.isDirParamsAssessed())
                return;
            if (network.isAssessSupported()) {
                if (network.getAssessmentParams() == null) {
                    network.setAssessmentParams(new NetworkAssessParams());
                }
                // use the themis response if its status is known and it
                // can be used, else use local
                if ((network.isThemisStatusKnown() && network.canUseThemisResponse())) {
                    // use themis
                    network.setAssessmentSource(NetworkAssessHelper.AssessmentSource.THEMIS);
                    network.getAssessmentParams().networkName = network.mSsid;
                    // An empty Themis networks response yields blacklist 1, whitelist 0 and
                    // directory confidence 0; any other usable response yields blacklist 0,
                    // whitelist 1 and confidence 100.
                    if (network.hasEmptyThemisNetworksResponse()) {
                        // add black listing
                        network.getAssessmentParams().blackList = 1;
                        network.getAssessmentParams().whiteList = 0;
                        network.getAssessmentParams().dirConfidenceLevel = 0;
                    } else {
                        // add white listing
                        network.getAssessmentParams().blackList = 0;
                        network.getAssessmentParams().whiteList = 1;
                        network.getAssessmentParams().dirConfidenceLevel = 100;
                    }
                    // clear the history before filling it again
                    network.getAssessmentParams().clientHistory.connectionHistory.clear();
                    setHistoryParam(network.mSsid, network.mBssid, network
                            .getAssessmentParams().clientHistory);
                    // Setting the flag last means that if anything above throws, the flag stays
                    // false and the next call repeats the whole step.
                    network.setDirParamsAssessed(true);
                } else {// use our local config if not themis enabled
                    network.setAssessmentSource(NetworkAssessHelper.AssessmentSource.LOCAL);
                    // For example an INPR of 70 gives a directory confidence of 70, while -1 gives
                    // DEFAULT_INPR, 100.
                    int inpr = network.mNwRec.getINPR();
                    network.getAssessmentParams().networkName = network.mSsid;
                    network.getAssessmentParams().dirConfidenceLevel = inpr == -1 ? DEFAULT_INPR
                            : inpr;
                    boolean isInBlacklist = BlacklistNetworkStore.getInstance(context)
                            .isNetworkBlacklisted(network.mSsid, network.mBssid);
                    // Store lookups are turned into the 1 or 0 flags the params expect; a network
                    // can be marked in both lists at once.
                    network.getAssessmentParams().blackList = isInBlacklist ? 1 : 0;
                    boolean isInWhitelist = WhiteListNetworkStore.getInstance(context)
                            .isNetworkWhiteListed(network.mSsid, network.mBssid);
                    network.getAssessmentParams().whiteList = isInWhitelist ? 1 : 0;
                    // clear the history before filling it again
                    network.getAssessmentParams().clientHistory.connectionHistory.clear();
                    setHistoryParam(network.mSsid, network.mBssid,
                            network.getAssessmentParams().clientHistory);
                    network.setDirParamsAssessed(true);
                }
            }
        }
    }

    /**
     * Only the confidence is written here. Themis-defined networks take the Themis-derived value
     * and never reach the helper; all others are assessed synchronously through getConfidence,
     * which blocks the calling thread.
     */
    private void setConfidenceAndAnnotation(WiFiNetwork network) {
        int confidence;
        if (network.isThemisDefinedNetwork()) {
            confidence = network.getThemisDerivedConfidence();
        } else {
            // get the confidence level synchronously, assume that the function
            // will be called from a thread.
            confidence = getConfidence(network.mSsid, network.getAssessmentParams());
        }
        network.setConfidence(confidence);
    }


    /**
     * Recomputes confidence on the caller's thread using whatever params the network already
     * holds; errorCode and connectionStatus do not affect the result.
     */
    public void updateConnectionStringsSync(WiFiNetwork network, int errorCode,
            EnumConnectionStatus connectionStatus) {
        setConfidenceAndAnnotation(network);
    }

    /**
     * Falls back to 3 whenever the helper does not return 1; for example a return of 1 with a
     * response level of 80 gives 80, and any other return gives 3 whatever the response holds.
     */
    private int getConfidence(String networkName, NetworkAssessParams nwAssessParams) {
        Log.i("AssessNetwork for Network=", networkName);

        NetworkAssessResponse networkResponse = new NetworkAssessResponse();

        int retVal = mNwAssessHelper.assessNetwork(nwAssessParams, networkResponse);

        int confidenceLevel = 3;
        if (retVal == 1) {
            confidenceLevel = networkResponse.confidenceLevel;
        } else {
            Log.i(TAG, "default confidence:", confidenceLevel);
        }
        return confidenceLevel;
    }

    // This function has to be called from a non UI thread
    private void setHistoryParam(String ssid, String bssid,
            NetworkAssessParams.ClientHistory clientHistoryParams) {
        // Loads every stored record for this SSID and BSSID and appends them in the order the
        // store returns them, then sets the count to the list size. An exception is logged and the
        // count is still logged afterwards.
        try {
            if (clientHistoryParams == null) {
                clientHistoryParams = new NetworkAssessParams.ClientHistory();
            }
            List<RecentConnectionRecord> recentconnectionHistory = RecentConnectionHelper
                    .getInstance(mContext).getClientHistory(ssid, bssid, 0);
            if (recentconnectionHistory != null) {
                for (RecentConnectionRecord record : recentconnectionHistory) {
                    NetworkAssessParams.ClientHistory.ConnectionHistory connHistory = new NetworkAssessParams.ClientHistory.ConnectionHistory(
                            record.getTimeStamp(), record.getConnectionStatus(),
                            record.getConnectionStatusCode(), record.getRtnStatus(),
                            record.getCredStatus());
                    clientHistoryParams.getHistoryList().add(connHistory);
                }
                clientHistoryParams.connectionHistoryCount = clientHistoryParams.getHistoryList()
                        .size();
            }
        } catch (Exception e) {
            Log.e(TAG, "setHistoryParam Exception: " + e.getMessage());
        }
        Log.i(TAG, String.format("Number of connection history entries=%d",
                clientHistoryParams.connectionHistoryCount));

    }

    // returns true if confidence needs to be reassessed
    private boolean setHistoryParam(RecentConnectionRecord recentConnHistoryRecord,
            NetworkAssessParams.ClientHistory clientHistoryParams) {
        // Returns true only when a record with a valid BSSID was added, which is the signal the
        // caller uses to rerun the confidence call; a null record or invalid BSSID returns false
        // and leaves the history unchanged.
        boolean result = false;
        try {
            if (clientHistoryParams == null) {
                clientHistoryParams = new NetworkAssessParams.ClientHistory();
            }

            if (recentConnHistoryRecord != null) {
                if (!Util.isValidBssid(recentConnHistoryRecord.getBssid())) {
                    Log.i(TAG, "Not a valid bssid");
                    result = false;
                } else {
                    // The record is inserted at index 0, so the newest entry comes first; with
                    // three entries already present the list grows to four and the count becomes
                    // 4.
                    NetworkAssessParams.ClientHistory.ConnectionHistory connHistory = new NetworkAssessParams.ClientHistory.ConnectionHistory(
                            recentConnHistoryRecord.getTimeStamp(),
                            recentConnHistoryRecord.getConnectionStatus(),
                            recentConnHistoryRecord.getConnectionStatusCode(),
                            recentConnHistoryRecord.getRtnStatus(), recentConnHistoryRecord
                                    .getCredStatus());

                    // add the connection history record and increment the count
                    clientHistoryParams.getHistoryList().add(0, connHistory);
                    clientHistoryParams.connectionHistoryCount = clientHistoryParams.getHistoryList()
                            .size();
                    result = true;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "setHistoryParam Exception: " + e.getMessage());
        }
        Log.i(TAG, String.format("Number of connection history entries=%d",
                clientHistoryParams.connectionHistoryCount));
        return result;
    }

    /**
     * True for a null list or a list with no elements.
     */
    private boolean isEmptyList(ArrayList<WiFiNetwork> networkList) {
        boolean isEmpty = true;
        if (networkList != null) {
            if (networkList.size() > 0) {
                isEmpty = false;
            }
        }
        return isEmpty;
    }

    /**
     * The protected name constructor lets subclasses use their own event name and set mWifiNetwork
     * themselves.
     */
    class AssessNetworkEvent extends iPassHandlerThread.AbstractEvent {
        protected WiFiNetwork mWifiNetwork;

        protected AssessNetworkEvent(String name) {
            super(name);
        }

        public AssessNetworkEvent(WiFiNetwork network) {
            super("AssessNetworkEvent");
            this.mWifiNetwork = network;
        }

        public WiFiNetwork getNetwork() {
            return mWifiNetwork;
        }
    }

    /**
     * Base for events carrying a list of networks; subclasses fill mWifiNetworkList directly after
     * calling the name constructor.
     */
    class AssessMultipleNetworksEvent extends iPassHandlerThread.AbstractEvent {
        protected ArrayList<WiFiNetwork> mWifiNetworkList;

        protected AssessMultipleNetworksEvent(String name) {
            super(name);
        }

        public AssessMultipleNetworksEvent(ArrayList<WiFiNetwork> networkList) {
            super("AssessMultipleNetworksEvent");
            this.mWifiNetworkList = networkList;
        }

        public ArrayList<WiFiNetwork> getNetworkList() {
            return mWifiNetworkList;
        }
    }

    class AssessConnectionHistoryEvent extends AssessNetworkEvent {

        private RecentConnectionRecord mConnectionRecord;

        /**
         * The source event is read in this constructor, so it has to be non-null even though the
         * caller only checks the network.
         */
        public AssessConnectionHistoryEvent(OMRecentConnectionHistoryEvent event,
                WiFiNetwork network) {
            super("AssessConnectionHistoryEvent");
            mWifiNetwork = network;
            // The record is taken once here, so the handler sees the record as it was when the
            // event was posted.
            mConnectionRecord = event.getConnectionRecord();
        }

        public RecentConnectionRecord getRecentConnectionRecord() {
            return mConnectionRecord;
        }
    }

    class AssessCredStatusEvent extends AssessMultipleNetworksEvent {

        public AssessCredStatusEvent( ArrayList<WiFiNetwork> wifiNetworkList){
            super("AssessCredStatusEvent");
            this.mWifiNetworkList = wifiNetworkList;
        }
    }

    /**
     * Carries its own geocode status and SSID list so that the handler fields change only when the
     * event is handled on the thread, in posting order.
     */
    class AssessGeocodeEvent extends AssessMultipleNetworksEvent {
        private List<String> mEventSsidList;
        private int mEventGeocodeStatus;

        public AssessGeocodeEvent(int geocodeStatus, ArrayList<WiFiNetwork> wifiNetworkList,
                List<String> ssidList) {
            super("AssessGeocodeEvent");
            this.mWifiNetworkList = wifiNetworkList;
            // These write the event's own fields; the getters read those fields
            // back.
            mEventSsidList = ssidList;
            mEventGeocodeStatus = geocodeStatus;
        }

        public List<String> getSsidList() {
            return mEventSsidList;
        }

        public int getGeocodeStatus() {
            return mEventGeocodeStatus;
        }

    }

    
    /**
     * A null network is logged and nothing is posted.
     */
    public void postAssessConnectionHistory(OMRecentConnectionHistoryEvent event,
            WiFiNetwork wiFiNetwork) {
        if (wiFiNetwork != null) {
            AssessConnectionHistoryEvent assessEvent = new AssessConnectionHistoryEvent(event,
                    wiFiNetwork);
            postEvent(assessEvent);
        } else {
            Log.e(TAG, "error! no network to assess");
        }

    }

    public void postAssessGeostatus(int geocodeStatus, ArrayList<WiFiNetwork> networkList,
            List<String> ssidList) {
        // The event carries its own geocode status and SSID list; the handler's copies are updated
        // when the event is handled.
        AssessGeocodeEvent assessEvent = new AssessGeocodeEvent(geocodeStatus, networkList, ssidList);
        postEvent(assessEvent);
    }

    /**
     * A null network is logged and nothing is posted, so the handler never receives an
     * AssessNetworkEvent without a network.
     */
    public void postAssessNetwork(WiFiNetwork wifiNetwork) {
        if (wifiNetwork != null) {
            AssessNetworkEvent assessEvent = new AssessNetworkEvent(wifiNetwork);
            postEvent(assessEvent);
        } else {
            Log.e(TAG, "error!! no network to assess");
        }
    }

    // event posted when credstate changes 
    public void postAssessCredState( ArrayList<WiFiNetwork> networkList ){
        // A null list is still posted; the handler then logs that there are no networks. Any
        // exception while building or posting is caught and only its message is logged.
        try {
            AssessCredStatusEvent assessEvent = new AssessCredStatusEvent(networkList);
            postEvent(assessEvent);
        } catch ( Exception ex ) {
            if( ex != null ) Log.e( TAG, "Exception:", ex.getMessage( ) );
        }
    }
}
