/*
 * Turns the finished DNS query workers of one batch into a single ThemisNetworksPayload and hands
 * it to a callback. processResponses resets the three request/response lists, decodes each
 * worker's reply through the JNI helper, and either routes the worker's requests to the failed
 * list or parses the JSON into one ThemisAPResponse per requested AP. Failed requests become the
 * payload's pending list, while successful requests and their responses are appended to it side by
 * side. mDoNotCallSecs is shared state written during parsing and passed to the callback with the
 * payload.
 */
package com.sollevel.themis.dns;

import android.content.Context;

import com.cytaren.themis.dns.JniHelper;
import com.cytaren.themis.dns.JniHelper.ThemisMessageHeader;
import com.cytaren.themis.dns.JniHelper.ThemisResponseMsgAction;
import com.sollevel.themis.ThemisAPRequest;
import com.sollevel.themis.ThemisAPResponse;
import com.sollevel.themis.ThemisEcdhKeyExchanger;
import com.sollevel.themis.ThemisNetworksPayload;
import com.sollevel.themis.ThemisNetworksResponse;
import com.sollevel.themis.dns.ThemisAPQueryRunner.ThemisDnsWorker;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for processing themis dns query response
 */
public class ThemisAPQueryResponseProcessor {
    private static String TAG = "OM.ThemisDns.APQueryResponseProcessor";

    /**
     * Called exactly once at the end of each processResponses call, on the calling thread, even
     * when every worker failed or the worker list is empty.
     */
    public interface ResponseProcessingCompleted {
        void onResponseProcessingCompleted(ThemisNetworksPayload payLoad, int doNotCallSecs);
    }

    /**
     * Package-private; each processor creates its own JniHelper from the given context and keeps
     * it for all later decoding.
     */
    ThemisAPQueryResponseProcessor(Context context, ResponseProcessingCompleted responseProcessingCompleted) {
        mContext = context;
        mOnResponseProcessingCompleted = responseProcessingCompleted;
        mJniHelper = new JniHelper(mContext);
    }

    private Context mContext;
    /**
     * Written only from the "dncs" field of a successful response; it starts at 0 and keeps its
     * last value into later batches whose responses omit that field.
     */
    private int mDoNotCallSecs;

    /**
     * Recreated at the start of each processResponses call. Successful requests and
     * mAPsResponseList are appended in the same order with equal counts per worker, so position i
     * in one matches position i in the other.
     */
    LinkedList<ThemisAPRequest> mSuccessfulAPsRequestList;
    LinkedList<ThemisAPRequest> mFailedAPsRequestList;
    LinkedList<ThemisAPResponse> mAPsResponseList;
    JniHelper mJniHelper;

    final ResponseProcessingCompleted mOnResponseProcessingCompleted;

    /**
     * start must be a System.currentTimeMillis value, since the query time is end minus start; for
     * example start 1000 and end 1350 give a DNS query time of 350 ms.
     */
    public synchronized void processResponses(List<ThemisDnsWorker> workers, long start) {
        mSuccessfulAPsRequestList = new LinkedList<ThemisAPRequest>();
        mAPsResponseList = new LinkedList<ThemisAPResponse>();
        mFailedAPsRequestList = new LinkedList<ThemisAPRequest>();
        int success = 0, failed = 0;
        ThemisResponseMsgAction responseMsgAction;

        // Each worker is counted exactly once, as success or failed; an empty list still produces
        // a payload with empty lists.
        for (ThemisDnsWorker worker : workers) {
            if (!worker.isSuccessful()) {
                onQueryFailed(worker);
                failed++;
                continue;
            }

            Log.i(TAG, String.format("Dns request succeeded, raw response = %s", worker.getResponse()));

            // The worker's own header and AP count are passed so the native code decodes the reply
            // against the query that produced it.
            responseMsgAction = decodeResponse(worker.getHeader(), worker.getAPRequestList().size(), worker.getResponse());

            // decodeResponse returns null only when the raw response is null or empty.
            if (responseMsgAction == null) {
                Log.i(TAG, String.format("Could not decode the response... sending to rest..."));

                onQueryFailed(worker);
                failed++;
            } else if (!processResponseMsg(worker.getAPRequestList(), responseMsgAction)) {
                onQueryFailed(worker);
                failed++;
            } else {
                success++;
            }
        }

        Log.i(TAG, String.format("Dns query results: Success = %d, Failed = %d", success, failed));

        long end = System.currentTimeMillis();
        ThemisNetworksPayload payload = new ThemisNetworksPayload();
        // The failed requests are copied into a new ArrayList, so the payload does not share the
        // processor's list.
        payload.setPendingAPRequestList(new ArrayList<ThemisAPRequest>(mFailedAPsRequestList));
        payload.appendToSucceededList(mSuccessfulAPsRequestList, mAPsResponseList);
        payload.setDnsQueryTime(end - start);
        payload.setQueryStartTime(start);
        payload.setQueryEndTime(end);

        // callback
        mOnResponseProcessingCompleted.onResponseProcessingCompleted(payload, mDoNotCallSecs);
    }

    /**
     * Adds every request the worker carried, so one bad reply fails the whole group of APs in that
     * query.
     */
    private void onQueryFailed(ThemisDnsWorker worker) {
        mFailedAPsRequestList.addAll(worker.getAPRequestList());
    }

    /**
     * The return code of the native call is not checked; the action object is whatever the native
     * side filled in.
     */
    private ThemisResponseMsgAction decodeResponse(ThemisMessageHeader header, int size, String data) {
        ThemisResponseMsgAction responseMessageAction = null;

        if (!StringUtil.isNullOrEmpty(data)) {
            responseMessageAction = new ThemisResponseMsgAction();
            mJniHelper.JniProcessThemisMsgAPQueryResponse(header, size, data, responseMessageAction);
        }

        return responseMessageAction;
    }

    /**
     * Process the Themis Response messages sent by Themis server.
     *
     * @param apList the AP requests the response belongs to.
     * @param msg the response message action.
     */
    private boolean processResponseMsg(ArrayList<ThemisAPRequest> apList,
            ThemisResponseMsgAction msg) {
        boolean res = false;

        Log.i(TAG, String.format("Response: %s", msg.toString()));

        // Only THEMIS_SUCCESS can yield true, and then only if the JSON parse succeeds.
        switch (msg.getAction()) {
            case THEMIS_SUCCESS: {
                res = handleSuccessResponse(apList, msg.mResponseData);
                break;
            }
            case THEMIS_MISC_FAILURE:
            case THEMIS_UNKNOWN:
            case THEMIS_BAD_PACKET:
            case THEMIS_FAILURE:
                res = false;
                break;
            // res stays false here, so after the key renewal the worker's requests land in the
            // failed list and go out as pending.
            case THEMIS_BAD_CRYPTO: // crypto key is wrong, renew it
                Log.i(TAG, "Received bad crypto error, renewing themis key.");
                ThemisEcdhKeyExchanger.getInstance(mContext).renewThemisKey();
                break;
            default:
                //impossible to reach here
                break;
        }
        return res;
    }

    /**
     * Process the [ThemisResponseMsg] part of the Themis Response Message sent
     * by Themis Server.
     *
     * @param responseData the json response data.
     * @return true if successful, false otherwise.
     */
    private synchronized boolean handleSuccessResponse(ArrayList<ThemisAPRequest> apRequestList, String responseData) {

        boolean res = false;
        JSONObject jsonResponseObject = null;
        JSONArray jsonAPArray = null;
        JSONArray jsonNetworksArray = null;
        int apRequestCount = -1;
        ArrayList<ThemisAPResponse> APsResponseList = null;
        // Default state applied to every AP when the response has no "ks" field.
        ThemisAPResponse.EnumKronosState usage = ThemisAPResponse.EnumKronosState.use;
        int bssidCount = -1;
        int networksCount = -1;

        try {
            APsResponseList = new ArrayList<ThemisAPResponse>();

            jsonResponseObject = new JSONObject(responseData);

            jsonAPArray = jsonResponseObject.getJSONArray("networks");

            apRequestCount = apRequestList.size();
            int apResponseCount = jsonAPArray.length();

            // Responses are matched to requests by position, networks[i] describing
            // apRequestList.get(i), so the counts must match; with 3 requests and 2 entries the
            // method returns false and adds nothing.
            if (apRequestCount != apResponseCount) {
                Log.i(TAG, "Request and response size are not equal, failing this request...");
            } else {

                Log.i(TAG, "Request and response size are equal, processing responses...");

                // Get the usage
                if (!jsonResponseObject.isNull("ks")) {
                    // valueOf throws IllegalArgumentException for a name that is not an enum
                    // constant; the catch below then fails the whole response.
                    usage = ThemisAPResponse.EnumKronosState.valueOf(jsonResponseObject.getString("ks"));
                }

                // build a response for each AP
                for (int iAPs = 0; iAPs < apResponseCount; iAPs++) {
                    JSONObject apObj = jsonAPArray.getJSONObject(iAPs);
                    ThemisAPResponse scannedAPResponse = new ThemisAPResponse(ThemisAPResponse.Source.DNS);

                    scannedAPResponse.setKronosState(usage);//set usage

                    // Set the ThemisAPResponse properties
                    ThemisAPRequest apRequest = apRequestList.get(iAPs);
                    // The SSID and, further down, the BSSIDs are copied from the request, not read
                    // from the response.
                    scannedAPResponse.mSSID = apRequest.mSsid;

                    // Each optional field that is null or absent leaves the response's default
                    // value in place and only logs.
                    if (!apObj.isNull("pr")) {
                        scannedAPResponse.setProfileRestricted(apObj.getInt("pr"));
                    } else {
                        Log.i(TAG, "handleSuccessResponse: pr value is null");
                    }

                    if (!apObj.isNull("mss")) {
                        scannedAPResponse.mMinSignalStrength = apObj.getInt("mss");
                    } else {
                        Log.i(TAG, "handleSuccessResponse: min Signal Strength value is null");
                    }

                    if (!apObj.isNull("mob")) {
                        scannedAPResponse.setIsMobile(apObj.getBoolean("mob"));
                    } else {
                        Log.i(TAG, "handleSuccessResponse: mobile/moving network flag is null");
                    }

                    bssidCount = apRequest.mBSSIDList.size();

                    // add each bssid
                    for (String bssid : apRequest.mBSSIDList) {
                        scannedAPResponse.mBSSIDList.add(bssid);
                    }

                    // Stays 0 when "as" is missing, which only affects the log lines below.
                    networksCount = 0;

                    // build the network performance data for this AP
                    if (!apObj.isNull("as")) {
                        jsonNetworksArray = apObj.getJSONArray("as");
                        networksCount = jsonNetworksArray.length();

                        for (int iNetworks = 0; iNetworks < networksCount; iNetworks++) {
                            ThemisNetworksResponse networksResponse = new ThemisNetworksResponse();
                            JSONObject networksObj = jsonNetworksArray.getJSONObject(iNetworks);
                            String type = null;
                            // These -1 values are placeholders that are only printed when a field
                            // is missing.
                            int predictedSuccess = -1;
                            int probe = -1;
                            if (!networksObj.isNull("t")) {
                                type = networksObj.getString("t");
                                networksResponse.mType = type;
                            } else {
                                Log.i(TAG, "handleSuccessResponse: type value is null");
                            }

                            if (!networksObj.isNull("ps")) {
                                predictedSuccess = networksObj.getInt("ps");
                                networksResponse.setPredictedSuccess(predictedSuccess);
                            } else {
                                Log.i(TAG, "handleSuccessResponse: predictedSuccess value is null");
                            }

                            if (!networksObj.isNull("pb")) {
                                probe = networksObj.getInt("pb");
                                networksResponse.mProbe = probe;
                            } else {
                                Log.i(TAG, "handleSuccessResponse: probe value is null");
                            }

                            // Network entries are added in array order, one per element of "as",
                            // even when all three fields are null.
                            scannedAPResponse.getThemisNetworksResponse().add(networksResponse);

                            Log.i(TAG, String.format("SSID=%s(%s), BSSID count=%s, network=%s, type=%s, predictedSuccess=%s, probe=%s",
                                    scannedAPResponse.mSSID, StringUtil.asciiToHex(scannedAPResponse.mSSID), bssidCount, iNetworks + 1, type, predictedSuccess, probe));
                        }
                    }

                    // Quality values are parsed in their own helper, so a malformed "qoe" object
                    // does not fail the AP.
                    setQoE(apObj, scannedAPResponse);

                    Log.i(TAG,
                            "SSID=",scannedAPResponse.mSSID,",BSSID Count=",bssidCount," networks count=", networksCount);
                    Log.i(TAG, String.format("SSID=%s(%s), BSSID Count=%s, networks count=%s, mss=%s, canUse=%s, pr=%s, isMobile=%s",
                            scannedAPResponse.mSSID, StringUtil.asciiToHex(scannedAPResponse.mSSID), bssidCount, networksCount, scannedAPResponse.mMinSignalStrength, scannedAPResponse.canUse(), scannedAPResponse.getProfileRestricted(), scannedAPResponse.isMobile()));

               Log.i(TAG, String.format("qoe uploadSpeed=%s, downloadSpeed=%s, latency=%s, packetLoss=%s",
                          scannedAPResponse.qoe.getUploadSpeed(), scannedAPResponse.qoe.getDownloadSpeed(), scannedAPResponse.qoe.getLatency(), scannedAPResponse.qoe.getPacketLoss()));

                    APsResponseList.add(scannedAPResponse);
                }

                // Save the doNotCall value
                if (!jsonResponseObject.isNull("dncs")) {
                    // Read only after every AP has parsed, so a failure earlier in the loop leaves
                    // the previous value.
                    mDoNotCallSecs = jsonResponseObject.getInt("dncs");
                } else {
                    Log.i(TAG, "handleSuccessResponse: doNotCallSecs value is null");
                }
                res = true;

                // The shared lists are extended only after the full array parsed, so a failure
                // partway through adds no partial results for this worker.
                mSuccessfulAPsRequestList.addAll(apRequestList);
                mAPsResponseList.addAll(APsResponseList);
            }
        } catch (Exception ex) {
            // Any exception, such as a missing "networks" array, a wrong type or a bad "ks" name,
            // makes the method return false, and the caller then treats the worker as failed.
            Log.e(TAG, ex.getMessage());
            res = false;
        }

        return res;
    }

    /**
     * Catches its own JSONException, so a wrong type here is logged and skips any remaining
     * quality fields, while the AP response itself is still kept. Speeds are read as longs,
     * latency and packet loss as ints.
     */
    private void setQoE(JSONObject apObj, ThemisAPResponse scannedAPResponse) {
        if (!apObj.isNull("qoe")) {
            try {
                JSONObject qoeJson = apObj.getJSONObject("qoe");
                if (qoeJson != null) {
                    if (!(qoeJson.isNull("up"))) {
                        scannedAPResponse.qoe.setUploadSpeed(qoeJson.getLong("up"));
                    } else {
                        Log.i(TAG, "handleSuccessResponse: upload speed value is null");
                    }
                    if (!(qoeJson.isNull("ds"))) {
                        scannedAPResponse.qoe.setDownloadSpeed(qoeJson.getLong("ds"));
                    } else {
                        Log.i(TAG, "handleSuccessResponse: probe download speed is null");
                    }
                    if (!(qoeJson.isNull("l"))) {
                        scannedAPResponse.qoe.setLatency(qoeJson.getInt("l"));
                    } else {
                        Log.i(TAG, "handleSuccessResponse: latency value is null");
                    }
                    if (!(qoeJson.isNull("pl"))) {
                        scannedAPResponse.qoe.setPacketLoss(qoeJson.getInt("pl"));
                    } else {
                        Log.i(TAG, "handleSuccessResponse: packet loss value is null");
                    }
                }
            } catch (JSONException e) { Log.e(TAG, e.getMessage()); }
        }else {
            Log.i(TAG, "handleSuccessResponse: qoe value is null");
        }
    }
}
