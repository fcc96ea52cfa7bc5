/*
 * Turns finished speed tests into connection quality records and uploads them to a configured
 * backend URL. Two listeners are registered with EventCenter: quality events build a record from
 * SMCSpeedTestStats and send it, and ONLINE connectivity events resend the last formed string. One
 * record object and its rendered string are shared and overwritten by each test, so a record must
 * be prepared before it is sent. A POST whose callback reports HTTP 200 saves the string through
 * SQMDataCollector, and that saved copy is what later sends are compared against to skip
 * duplicates.
 */
package com.sollevel.sqm;

import android.annotation.SuppressLint;
import android.content.Context;

import com.fendatro.smartconnect.connection.speedtest.SMCSpeedTestStats;
import com.sollevel.constants.EnumConnectionState;
import com.sollevel.data.ApplicationPrefs;
import com.sollevel.data.Config;
import com.sollevel.data.ConnectionsProfilerXml;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMConnectionQualityEvent;
import com.sollevel.events.OMConnectivityEvent;
import com.sollevel.http.HttpCallBack;
import com.sollevel.http.OMHttpClient;
import com.sollevel.http.UserRequest;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.sqmfilters.SQMFilters;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * This class is used for collecting connection quality record and sending to backend.
 * 
 */
@SuppressLint("StaticFieldLeak")
public class SQMConnectionQualityHelper {
    private static String TAG = "OM.SQMConnectionQualityHelper";
    /**
     * Lazily created by getInstance and keeps the Context of the first caller.
     */
    private static SQMConnectionQualityHelper mSqmConnectionQualityHelper;
    private Context mContext;
    /**
     * Empty until sendQualityRecords first renders the record; the ONLINE listener sends only when
     * it is non-empty, and writeRecordToFile saves whatever it holds at callback time.
     */
    private String mSqmConnectionQualityRecordStr = ""; 
    /**
     * Created once and never reassigned in this file, so every test reuses the same record object.
     */
    private SQMConnectionQualityRecord mSqmConnectionQualityRecord = new SQMConnectionQualityRecord();
    
    // building connection quality record  
    /**
     * Proper quality record is constructed based on the speed test result
     * @param stats SMCSpeedTestStats, speed test result
     */
    private void prepareConnectionQualityRecord(SMCSpeedTestStats stats, boolean isCanceled, boolean isSucceed, String sessionID)
    {
        // Casting to int drops any fractional part of the averages, so an average of 12.9 would be
        // sent as "12".
        int downloadRate = (int)stats.getAverageDownloadRate();
        int uploadRate   = (int)stats.getAverageUploadRate();
        int latency      = (int)stats.getAverageRttTime();
        int packetLoss   = stats.getPacketLossPercentage();
        
        String strDownloadRate =  Integer.toString(downloadRate);
        String strUploadRate   =  Integer.toString(uploadRate);
        String strLatency      =  Integer.toString(latency);
        String strPacketLoss   =  Integer.toString(packetLoss);

        String strDownloadServer = "", strUploadServer = "";

        // The download server string is taken from the latency server URL; a null URL leaves the
        // field as an empty string.
        URL downUrl = stats.getLatencyServer();
        if (downUrl != null)
        {
            strDownloadServer = downUrl.toString();
        }
        URL upUrl = stats.getUploadServer();
        if (upUrl != null)
        {
            strUploadServer = upUrl.toString();
        }
        String clientId = ApplicationPrefs.getInstance(mContext).getClientID();
        String profileId = Config.getInstance(mContext).getProfileID();
        String companyId  = Config.getInstance(mContext).getCompanyID();
        // Only Internet is ever assigned here, so VPN and Corporate are never sent from this file.
        ConnectionMode connectionMode = ConnectionMode.Internet;

        
        // Cancelled takes priority over success: isCanceled true with isSucceed true still gives
        // "Cancelled", and Failed remains only when both flags are false.
        String status = TestStatus.Failed.toString();
        if (isCanceled)
        {
            status = TestStatus.Cancelled.toString();
        }
        else if (isSucceed)
        {
            status = TestStatus.Success.toString();
        }

        if (mSqmConnectionQualityRecord != null)
        {
            // Each call sets the same fourteen keys; testMode is always Manual.
            setAttribute("clientId",clientId);
            setAttribute("companyId",companyId);
            setAttribute("profileId",profileId);
            setAttribute("sessionId", sessionID);
            setAttribute("time",StringUtil.getCurrentTimeInUTC());
            setAttribute("downloadRate",strDownloadRate);
            setAttribute("uploadRate",strUploadRate);
            setAttribute("latency",strLatency);
            setAttribute("packetLoss",strPacketLoss);
            setAttribute("testMode",ConnectionsProfilerXml.TestType.Manual.toString());
            setAttribute("testStatus",status);
            setAttribute("downloadServer",strDownloadServer);
            setAttribute("uploadServer",strUploadServer);
            setAttribute("connectionMode",connectionMode.toString());
        }
       
    }
    
    private String getConnectionQualityRecord()
    {
        return mSqmConnectionQualityRecord.getFormattedRecord(mContext);
    }
    
    private void setAttribute( String key , String value)
    {
        mSqmConnectionQualityRecord.setAttribute( key , value);
    }
    
    /**
     * Connection quality record is packaged and sent to the backend server if it differs
     * from the last stored record; a record the server takes is then written to disk.
     */
    private void sendQualityRecords()
    {
        // The record type is set before the filter check because SQMFilters decides from the
        // record itself.
        mSqmConnectionQualityRecord.setRecType("connectionQuality");
        if (SQMFilters.getInstance(mContext).isRecordingDisabled(mSqmConnectionQualityRecord))
        {
            Log.i(TAG,"SQMFilters has turned off recording of  " + mSqmConnectionQualityRecord.getRecType());
            return;
        }
        else
        {
            SQMFilters.getInstance(mContext).applyFilter(mSqmConnectionQualityRecord);
        }
        // The record is rendered and stored in the field even when the app is not in activation
        // state 2, so a later ONLINE event retries the send once activation reaches that state.
        int activationState = ApplicationPrefs.getInstance(mContext).getAppActivatedState();

        mSqmConnectionQualityRecordStr = getConnectionQualityRecord(); // forming connection quality record string

        if (activationState == 2)
        {
            SQMDataCollector dc = SQMDataCollector.getInstance(mContext);
            // If the freshly rendered string equals the disk copy, it was already accepted by the
            // server and nothing is posted. A null read compares unequal, so it is sent.
            String prevSqmConnectionQualityRecordStr = dc.ReadFromDisk(mSqmConnectionQualityRecord);

            if(!mSqmConnectionQualityRecordStr.equals(prevSqmConnectionQualityRecordStr))
            {
                String sqmQualityRecordsURL = Config.getInstance(mContext).getSqmConnectionQualityUrl();
                if(!StringUtil.isNullOrEmpty(sqmQualityRecordsURL))
                {
                    Log.i(TAG, "Sending connection quality record");
                    // A new helper and client are created for each send, and each one receives its
                    // own callback.
                    OMHttpClientHelper httpHelper = new OMHttpClientHelper("ExampleSQM");
                    httpHelper.getHttpClient().setContentType("text/xml");
                    // The disk copy is written in httpInterfaceCallback once the upload succeeds,
                    // so a failed upload is sent again on the next ONLINE event.
                    httpHelper.sendHttpRequest(sqmQualityRecordsURL, OMHttpClient.METHOD_POST, mSqmConnectionQualityRecordStr);
                }
                else
                {
                    Log.e(TAG,"SQM client URL is null");
                }

                // Logged whenever the record differs from the disk copy, even if the URL was
                // missing and nothing was posted.
                Log.i(TAG, mSqmConnectionQualityRecordStr);
            }
        }
    }
    
    /**
     * Writes SQM connection quality record string to disk.
     */
    private void writeRecordToFile()
    {
        SQMDataCollector dc = SQMDataCollector.getInstance(mContext);
        // Writes the string held at callback time, which is the one most recently formed by
        // sendQualityRecords.
        dc.WriteSQMRecord(mSqmConnectionQualityRecord, mSqmConnectionQualityRecordStr);

    }
    
    /**
     * HTTP Client setup required to send connection quality records.
     * Success or failure is logged.
     */
    private class OMHttpClientHelper implements HttpCallBack
    {

        /**
         * HTTP client instance used for connection quality record upload.
         */
        OMHttpClient mHttpClient = null;
        
        public OMHttpClientHelper(String userAgent) 
        {
            // Passing this as the callback makes the client report completion to
            // httpInterfaceCallback below.
            mHttpClient = new OMHttpClient(this, userAgent);
        }
        
        
        public OMHttpClient getHttpClient()
        {
            return mHttpClient;
        }
        
        /**
         * Send http request using OM http client.
         * @param url - string 
         * @param type - request method
         * @param data - string
         */
        public void sendHttpRequest(String url, int type, String data)
        {
            mHttpClient.sendHttpRequest(url, type, data);
        }
        
        @Override
        public void httpInterfaceCallback(UserRequest userReq)
        {
            // Only a successful upload writes the disk copy; no branch retries or clears the
            // stored string.
            int statusCode = mHttpClient.getStatusCode();
            // The status is read from the client's last response rather than from userReq.
            switch (statusCode)
            {
                case HttpURLConnection.HTTP_OK:
                    Log.i(TAG, "connection quality record upload successful");
                    writeRecordToFile();
                    break;

                case HttpURLConnection.HTTP_BAD_REQUEST:
                    Log.e(TAG, "Bad request");
                    break;

                case HttpURLConnection.HTTP_INTERNAL_ERROR:
                    Log.e(TAG, "internal error");
                    break;

                default:
                    Log.e(TAG, "status code: ", Integer.toString(statusCode), " Failed to upload quality record");
                    break;
            }
        }        
    }
    

    /**
     * Test status meaning.<br>
     */
    public enum TestStatus  
    { 
        /**
         * The toString names of these constants become the testStatus attribute values.
         */
        Success, Failed, Cancelled 
    }
    
    /**
     * Connection mode meaning.<br>
     */
    private enum ConnectionMode 
    {
        Internet, VPN, Corporate
    }
    /**
     * Each construction subscribes two more listeners, so getInstance is the route that keeps them
     * to one pair.
     */
    public SQMConnectionQualityHelper(Context context)
    {
        mContext = context;
        EventCenter.getInstance().subscribe(OMConnectivityEvent.class, new ConnectivityEventListener());
        EventCenter.getInstance().subscribe(OMConnectionQualityEvent.class, new ConnectionQualityEventListener());
    }
    static public SQMConnectionQualityHelper getInstance(Context context)
    {
        // The Context of the first call is kept and later contexts are ignored.
        return mSqmConnectionQualityHelper == null ? (mSqmConnectionQualityHelper = new SQMConnectionQualityHelper(context)) : mSqmConnectionQualityHelper;
    }

    private class ConnectionQualityEventListener extends OMEventReceiver<OMConnectionQualityEvent>
    {
        @Override
        public void onEvent(OMConnectionQualityEvent qualityEventMain)
        {
            // Sending cases: COMPLETED with success sends Success; any state with failure sends
            // Failed, or Cancelled if the state was CANCELED. A CANCELED or other state with
            // success sends nothing, and a null stats object or empty state does nothing.
            boolean isCanceled = false; 
            SMCSpeedTestStats stats = qualityEventMain.getStats();
            String executeSpeedTest;
            if (stats != null)
            {
                executeSpeedTest = qualityEventMain.getStats().getState();
                if (!StringUtil.isNullOrEmpty(executeSpeedTest))
                {
                    String sessionID = qualityEventMain.getSessionId();
                    // A successful COMPLETED run skips the failure block below, so it is sent only
                    // once.
                    if (executeSpeedTest.equals("com.iPass.OpenMobile.CONNECTION_TEST_COMPLETED") && qualityEventMain.getIsSucceed()){

                        // a completed run that failed is prepared and sent once, below
                        prepareConnectionQualityRecord(stats, isCanceled, true, sessionID);
                        sendQualityRecords();
                    }
                    else if (executeSpeedTest.equals("com.iPass.OpenMobile.CONNECTION_TEST_CANCELED")){
                        isCanceled = true;
                    }
                    // Runs independently of the state check, so a failed run in an unrecognised
                    // state is still reported as Failed.
                    if (!qualityEventMain.getIsSucceed()){
                        prepareConnectionQualityRecord(stats, isCanceled, false, sessionID);
                        sendQualityRecords();
                    }
                }
            }
               
        }
    }

    private class ConnectivityEventListener extends OMEventReceiver<OMConnectivityEvent>
    {

        @Override
        public void onEvent(OMConnectivityEvent connectionEvent)
        {

            // Retries the last rendered record on each ONLINE event; sendQualityRecords re-applies
            // the filter and skips the post if the disk copy already matches.
            if ((connectionEvent.getConnectionState() == EnumConnectionState.ONLINE) && (!StringUtil.isNullOrEmpty(mSqmConnectionQualityRecordStr)))
            {
                sendQualityRecords();
            }
        }

    }
    

    
}
