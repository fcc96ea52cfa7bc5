/*
 * Runs a connection speed test as a chain of background tasks that all report back into one
 * statistics object. A latency probe goes to every configured download server in parallel, and the
 * first successful reply picks the server for the later stages. A full test then runs a batch of
 * parallel downloads from that server and a single upload, and ends with a quality score. Progress
 * callbacks are moved onto the main thread, and each state change is written into the shared stats
 * and handed to the caller's callback. A finished or failed test is also broadcast as an event
 * through EventCenter.
 */
package com.fendatro.smartconnect.connection.speedtest;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.data.Config;
import com.sollevel.data.ConnectionQualityTestParams;
import com.sollevel.data.ConnectionsProfilerXml;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMConnectionQualityEvent;
import com.sollevel.events.OMSpeedTestCompleteEvent;
import com.sollevel.util.Log;
import com.sollevel.util.NumberUtil;
import com.sollevel.util.StringUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * SMCSpeedTest runs a latency test against the download servers and, for a
 * complete test, asynchronous download and upload tasks. Based on test mode
 * it may perform Latency only or complete speed test.
 *
 */
public class SMCSpeedTest {
    //State keywords
    public static final String CONNECTION_TEST_STARTED = "com.iPass.OpenMobile.START_CONNECTION_TEST_STARTED";
    /**
     * These state strings are written into the shared stats object's state field, and the inner
     * callback classes compare them with equals to decide which stage comes next.
     */
    public static final String CONNECTION_TEST_COMPLETED = "com.iPass.OpenMobile.CONNECTION_TEST_COMPLETED";
    public static final String CONNECTION_TEST_CANCELED = "com.iPass.OpenMobile.CONNECTION_TEST_CANCELED";
    public static final String CONNECTION_TEST_FAILED = "com.iPass.OpenMobile.CONNECTION_TEST_FAILED";
    public static final String LATENCY_TEST_STARTED = "com.iPass.OpenMobile.LATENCY_TEST_STARTED";
    public static final String LATENCY_UPDATE = "com.iPass.OpenMobile.LATENCY_UPDATE";
    public static final String LATENCY_TEST_COMPLETED = "com.iPass.OpenMobile.LATENCY_TEST_COMPLETED";
    public static final String DOWNLOAD_TEST_STARTED = "com.iPass.OpenMobile.DOWNLOAD_TEST_STARTED";
    public static final String DOWNLOAD_STATISTICS = "com.iPass.OpenMobile.DOWNLOAD_STATISTICS";
    public static final String DOWNLOAD_TEST_COMPLETED = "com.iPass.OpenMobile.DOWNLOAD_TEST_COMPLETED";
    public static final String UPLOAD_TEST_STARTED = "com.iPass.OpenMobile.UPLOAD_TEST_STARTED";
    public static final String UPLOAD_STATISTICS = "com.iPass.OpenMobile.UPLOAD_STATISTICS";
    public static final String UPLOAD_TEST_COMPLETED = "com.iPass.OpenMobile.UPLOAD_TEST_COMPLETED";

    //Test status
    public static final int TEST_STATUS_CANCELED = -1;
    /**
     * These status codes go into the completion event, and broadcastSpeedTestCompleteEvent
     * compares against TEST_STATUS_SUCCESS to set the quality event's success flag.
     */
    public static final int TEST_STATUS_FAILED = 0;
    public static final int TEST_STATUS_SUCCESS = 1;

    /**
     * Number of download tasks started together against one server. It is also the divisor that
     * turns the summed time of parallel tasks into an estimate of wall-clock time.
     */
    private static final int TASK_RUN = 8;
    /**
     * No download task is re-run once this many have completed. A re-run can follow each of
     * completions one to eleven, so with enough time up to 8 + 11 = 19 download tasks run in all.
     */
    private static final int MAX_TASK_RUN = 12;
    /**
     * Bound to the main looper, so posted progress updates change the stats and call the callbacks
     * on the main thread.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());
    private static String TAG = "OM." + SMCSpeedTestStats.class.getSimpleName();
    /**
     * Every task this instance starts is added here, so cancel() can reach it. Entries are never
     * removed.
     */
    private ArrayList<ConnectionQualityAsync<URL, Integer, ConnectionQualityResult>> mAsyncTaskList = new ArrayList<ConnectionQualityAsync<URL, Integer, ConnectionQualityResult>>();
    ConnectionQualityAsync<URL, Integer, ConnectionQualityResult> mQualityAsync;
    /**
     * Set by startTest or startLatencyTest before any task starts, and read later when
     * CompleteSpeedTest broadcasts its result.
     */
    private EnumSpeedTestMode mTestMode;
    /**
     * Kept here along with the timeout below so that re-runs started from onDownloadTestComplete
     * reuse the same URL and limit.
     */
    private URL mDownloadServerURL;
    private Context sContext;
    /**
     * Raised before each download task starts and lowered when a task fails to start or completes.
     * Completion is reported only when it is back at zero.
     */
    private int mActiveDownloadTasksCount = 0;
    private int mTotalDownloadsCount = 0;
    private long mDownloadTimeOutInSeconds = 0;
    /**
     * Passed unchanged into every completion event. It stays false when the single-argument
     * constructor is used.
     */
    private boolean mIsUserTriggered = false;
    /**
     * Sent as the media type in every completion event. Nothing in this class changes it.
     */
    private String mMediaType = "Wi-Fi";

    /* Enum for Latency only, mini and full test*/
    public enum EnumSpeedTestMode {LATENCY_ONLY, MINI_TEST, FULL_TEST}

    /**
     * Interface to get callback of Latency test events.
     */
    public interface ISMCLatencyTestCallback {
        /**
         * LatencyTest passes SMCSpeedTestStats objects to this method, so those stats are
         * SMCLatencyTestStats as well.
         */
        public void onNotify(SMCLatencyTestStats stats);
    }

    /**
     * Interface to get callback of all events.
     */
    public interface ISMCSpeedTestCallback {
        /**
         * Besides the caller's listener, LatencyTest and CompleteSpeedTest implement this
         * interface, so SpeedTest reports to them and they decide what reaches the caller.
         */
        public void onNotify(SMCSpeedTestStats stats);
    }

    /**
     * Constructor to create SpeedTest class
     *
     * @param context
     */
    public SMCSpeedTest(Context context) {
        sContext = context;
        mAsyncTaskList.clear();
    }

    /**
     * Constructor to create SpeedTest class
     *
     * @param context
     * @param isUserTriggered
     */
    public SMCSpeedTest(Context context, boolean isUserTriggered) {
        // The flag is stored only to be reported in the completion events.
        sContext = context;
        mIsUserTriggered = isUserTriggered;
        mAsyncTaskList.clear();
    }

    /**
     * Start complete speed test and display information to listeners.
     *
     * @param activityCallback
     */
    public void startTest(ISMCSpeedTestCallback activityCallback) {
        // The mode is set first because the completion broadcast reads it once the upload stage
        // ends.
        mTestMode = EnumSpeedTestMode.FULL_TEST;
        // Each call builds a new chain with its own SpeedTest and fresh stats, while the tasks it
        // starts still join this instance's shared task list.
        CompleteSpeedTest completeSpeedTest = new CompleteSpeedTest(
                activityCallback);
        completeSpeedTest.startTest();
    }

    /**
     * Start Latency test and display information to listeners.
     *
     * @param latencyCallback
     */
    public void startLatencyTest(ISMCLatencyTestCallback latencyCallback) {
        // This path broadcasts LATENCY_ONLY directly, so only the completion event is sent and not
        // the quality event.
        mTestMode = EnumSpeedTestMode.LATENCY_ONLY;
        LatencyTest latencyTest = new LatencyTest(latencyCallback);
        latencyTest.startTest();
    }

    /**
     * Cancel complete test.
     */
    public void cancel() {
        // Only tasks whose status is RUNNING are cancelled and cleaned up; pending or finished
        // tasks are left as they are. No callback or broadcast is sent from here.
        for (ConnectionQualityAsync<URL, Integer, ConnectionQualityResult> qualitySync :
                mAsyncTaskList) {
            if (qualitySync != null) {
                if (qualitySync.getStatus().equals(AsyncTask.Status.RUNNING)) {
                    qualitySync.cancel(true);
                    qualitySync.doCleanUp();
                }
            }
        }
    }

    /**
     * Sits between SpeedTest and a latency-only caller. It forwards only the latency states and
     * turns the final state into a broadcast.
     */
    private class LatencyTest implements ISMCSpeedTestCallback {
        private ISMCLatencyTestCallback mCallback;
        private SpeedTest mSpeedTest;
        private ConnectionsProfilerXml mConnProfiler;

        LatencyTest(ISMCLatencyTestCallback callback) {
            mCallback = callback;
            mConnProfiler = Config.getInstance(sContext)
                    .getConnectionProfiler();
            mSpeedTest = new SpeedTest(this);
        }

        /**
         * Start latency test.
         */
        public void startTest() {
            // An empty server list makes SpeedTest report CONNECTION_TEST_FAILED at once, which
            // this class broadcasts as a failure.
            ArrayList<URL> urlList = mConnProfiler.getDownloadServerList();
            mSpeedTest.testLatency(urlList);
        }

        /**
         * Provides callback events to run test.
         *
         * @param speedTestStats
         */
        public void onNotify(SMCSpeedTestStats speedTestStats) {
            // A failure is broadcast but never passed to the caller's callback. Download and
            // upload states cannot arrive here because this path starts no such tasks.
            String state = speedTestStats.getState();
            if (state
                    .equals(SMCSpeedTest.LATENCY_TEST_STARTED)
                    || state
                    .equals(SMCSpeedTest.LATENCY_UPDATE)) {
                mCallback.onNotify(speedTestStats);
            } else if (state
                    .equals(SMCSpeedTest.LATENCY_TEST_COMPLETED)) {
                Log.i(TAG, "Latency test completed");
                mCallback.onNotify(speedTestStats);
                broadcastSpeedTestCompleteEvent(speedTestStats, EnumSpeedTestMode.LATENCY_ONLY,
                        TEST_STATUS_SUCCESS);
            } else if (state
                    .equals(SMCSpeedTest.CONNECTION_TEST_FAILED)) {
                broadcastSpeedTestCompleteEvent(speedTestStats, EnumSpeedTestMode.LATENCY_ONLY,
                        TEST_STATUS_FAILED);
            }
        }
    }

    /**
     * Drives the full test: a completed latency stage starts the download stage, a completed
     * download starts the upload, and a completed upload gets a quality score and a final
     * broadcast.
     */
    private class CompleteSpeedTest implements ISMCSpeedTestCallback {
        private URL mLatencyServer;
        private ISMCSpeedTestCallback mCallback;
        private SpeedTest mSpeedTest;
        private ConnectionsProfilerXml mConnProfiler;
        private ConnectionQualityEvaluate mConnectionQualityEvaluate;

        CompleteSpeedTest(ISMCSpeedTestCallback callback) {
            mCallback = callback;
            mConnProfiler = Config.getInstance(sContext)
                    .getConnectionProfiler();
            mSpeedTest = new SpeedTest(this);
            // The evaluator reads its thresholds from the same profiler that supplies the server
            // lists and test parameters.
            mConnectionQualityEvaluate = new ConnectionQualityEvaluate(mConnProfiler);
        }

        public void startTest() {
            ArrayList<URL> urlList = mConnProfiler.getDownloadServerList();
            mSpeedTest.testLatency(urlList);
        }

        /**
         * Every state is forwarded to the caller before it is acted on, so the caller sees each
         * stage finish before the next stage's start state.
         */
        public void onNotify(SMCSpeedTestStats speedTestStats) {
            mCallback.onNotify(speedTestStats);
            String state = speedTestStats.getState();
            if (state
                    .equals(SMCSpeedTest.LATENCY_TEST_COMPLETED)) {
                Log.i(TAG, "Latency test completed");
                // SpeedTest recorded here the server whose latency reply arrived first, and both
                // later stages are built from it.
                mLatencyServer = speedTestStats.getLatencyServer();
                startDownloadTest();
            } else if (state
                    .equals(SMCSpeedTest.DOWNLOAD_TEST_COMPLETED)) {
                Log.i(TAG, "Download test completed");
                startUploadTest();
            } else if (state
                    .equals(SMCSpeedTest.UPLOAD_TEST_COMPLETED)) {
                Log.i(TAG, "Upload test completed");
                //evaluate speed test score
                speedTestStats.mSpeedQuality = mConnectionQualityEvaluate.getQualityType(speedTestStats);
                //Change state to connection test completed
                speedTestStats.mState = CONNECTION_TEST_COMPLETED;
                mCallback.onNotify(speedTestStats);
                broadcastSpeedTestCompleteEvent(speedTestStats, mTestMode, TEST_STATUS_SUCCESS);
            } else if (state
                    .equals(SMCSpeedTest.CONNECTION_TEST_FAILED)) {
                broadcastSpeedTestCompleteEvent(speedTestStats, mTestMode, TEST_STATUS_FAILED);
            }
        }

        private void startDownloadTest() {
            if (mLatencyServer != null) {
                ConnectionQualityTestParams connQualityTestParams = mConnProfiler
                        .getQualityProfile().getManualTestParams();
                String resource = connQualityTestParams.getDownloadResource();
                long timeout = connQualityTestParams.getDownloadTimeout();
                //Build the download URL from the latency server and the resource
                String downloadServer = mLatencyServer.toString() + "/" + resource;
                URL url;
                try {
                    url = new URL(downloadServer);
                    // The configured timeout is divided by 1000 and truncated to whole seconds, so
                    // 15500 becomes 15. A malformed URL is only logged, and no further stage
                    // starts.
                    mSpeedTest.testDownload(url, (int) (timeout / 1000));
                } catch (MalformedURLException ex) {
                    Log.i(TAG, "MalformedURLException: ", ex.getMessage());
                }
            } else {
                Log.w(TAG, "Latency test doesn't performed yet");
            }
        }

        /**
         * Prefers an upload server on the same host as the latency winner. If several match, the
         * last one in the list is used; if none match, the first entry is used.
         */
        private void startUploadTest() {
            if (mLatencyServer != null) {
                ConnectionQualityTestParams connQualityTestParams = mConnProfiler
                        .getQualityProfile().getManualTestParams();
                int size = connQualityTestParams.getUploadSize();
                long timeout = connQualityTestParams.getUploadTimeout();
                ArrayList<URL> uploadList = mConnProfiler.getUploadServerList();
                URL url = null;
                for (URL serverURL : uploadList) {
                    if (serverURL.getHost().equals(mLatencyServer.getHost())) {
                        url = serverURL;
                    }
                }
                if (url == null) {
                    //Download host does not match with upload host, pick
                    //first one
                    url = uploadList.get(0);
                }
                // The timeout is truncated to whole seconds here as well, the same way as for the
                // download stage.
                mSpeedTest.testUpload(url, size,
                        (int) (timeout / 1000));
            } else {
                Log.w(TAG, "Latency test doesn't performed yet");
            }

        }
    }

    /**
     * Starts the background tasks and receives their listener calls, keeping all results in one
     * stats object that it mutates and passes to its callback after each change.
     */
    private class SpeedTest implements LatencyListenerInterface,
            DownloadListenerInterface, UploadListenerInterface {
        private SMCSpeedTestStats mSMCSpeedTestStats;
        private ISMCSpeedTestCallback mCallback;
        /**
         * The first flag lets only the first successful latency result count. The second makes
         * sure a failed download is reported only once.
         */
        private boolean mIsLatencyTestComplete, mIsDownloadTestFailed;
        /**
         * Counts latency tasks still awaited, so a failure is reported only when the last one
         * fails.
         */
        private int mRunningLatencyTasks;
        /**
         * The first value sums the times of successful downloads since the last full batch. The
         * second holds System.nanoTime at the start of the download stage, used for the
         * elapsed-time check.
         */
        private long mParallelDownloadTaskTime, mStartTestTime;
        private int mDownloadTaskCompleted;

        SpeedTest(ISMCSpeedTestCallback callback) {
            // A new stats object begins in CONNECTION_TEST_STARTED, and the same object is reused
            // for every later stage of this test.
            mSMCSpeedTestStats = new SMCSpeedTestStats(SMCSpeedTest.CONNECTION_TEST_STARTED);
            mCallback = callback;
            mParallelDownloadTaskTime = 0;
            mStartTestTime = 0;
            mDownloadTaskCompleted = 0;
        }

        /**
         * Starts a latency task for each of the given servers.
         *
         * @param latencyURLs
         */
        private void testLatency(ArrayList<URL> latencyURLs) {
            Log.i(TAG, "testLatency");
            mIsLatencyTestComplete = false;
            // The count is set before any task starts and lowered for each task that cannot be
            // started.
            mRunningLatencyTasks = latencyURLs.size();
            mSMCSpeedTestStats.mStartTime = System.currentTimeMillis();
            // With no servers, failure is reported right away and no tasks start.
            if (latencyURLs.isEmpty()) {
                Log.w(TAG, "no urls configured");
                mSMCSpeedTestStats.mState = SMCSpeedTest.CONNECTION_TEST_FAILED;
                mCallback.onNotify(mSMCSpeedTestStats);
                return;
            }
            mSMCSpeedTestStats.mState = SMCSpeedTest.LATENCY_TEST_STARTED;
            mCallback.onNotify(mSMCSpeedTestStats);

            for (URL url : latencyURLs) {
                LatencyAsyncTask latencyAsyncTask = new LatencyAsyncTask(this);
                // A null result from executeOnExecutor is treated as a task that did not start.
                latencyAsyncTask = (LatencyAsyncTask) latencyAsyncTask.executeOnExecutor(url);
                if (latencyAsyncTask == null) {
                    Log.e(TAG, "latency task cannot be created");
                    mRunningLatencyTasks--;
                    continue;
                }
                mAsyncTaskList.add(latencyAsyncTask);
            }

        }

        /**
         * Starts the parallel download tasks.
         *
         * @param url
         * @param timeOut
         */
        void testDownload(URL url, long timeOut) {
            Log.i(TAG, "testDownload");
            mSMCSpeedTestStats.mState = SMCSpeedTest.DOWNLOAD_TEST_STARTED;
            mCallback.onNotify(mSMCSpeedTestStats);
            // The start time comes from nanoTime, so the re-run check measures elapsed time
            // without depending on wall-clock changes.
            mStartTestTime = System.nanoTime();
            mDownloadTimeOutInSeconds = timeOut;
            mDownloadServerURL = url;
            // Start download task
            for (int i = 0; i < TASK_RUN; i++) {
                mActiveDownloadTasksCount++;
                DownloadTestAsyncTask task = new DownloadTestAsyncTask(this, mDownloadTimeOutInSeconds);
                task = (DownloadTestAsyncTask) task.executeOnExecutor(url);
                if (task == null) {
                    Log.e(TAG, "download task cannot be created");
                    mActiveDownloadTasksCount--;
                } else {
                    mAsyncTaskList.add(task);
                }
            }
        }

        /**
         * Starts the upload task.
         *
         * @param url
         * @param bytesToUpload
         * @param timeOut
         */
        void testUpload(URL url, int bytesToUpload, int timeOut) {
            Log.i(TAG, "testUpload");
            mSMCSpeedTestStats.mUploadServer = url;
            mSMCSpeedTestStats.mState = SMCSpeedTest.UPLOAD_TEST_STARTED;
            mCallback.onNotify(mSMCSpeedTestStats);
            // Only one upload task runs. If it cannot start, the failure is only logged.
            UploadTestAsyncTask task = new UploadTestAsyncTask(sContext, bytesToUpload, timeOut, this);
            task = (UploadTestAsyncTask) task.executeOnExecutor(url);
            if (task == null) {
                Log.e(TAG, "upload task cannot be created");
            } else {
                mAsyncTaskList.add(task);
            }
        }

        /**
         * Provides latency progress.
         *
         * @param time
         */
        public void onLatencyProgress(final float time) {
            // Progress is posted to the main thread and dropped once the latency stage has
            // completed, so a late update cannot overwrite the completed state.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mIsLatencyTestComplete) {
                        mSMCSpeedTestStats.mState = SMCSpeedTest.LATENCY_UPDATE;
                        mSMCSpeedTestStats.mLatencyUpdate = time;
                        mCallback.onNotify(mSMCSpeedTestStats);
                    }
                }
            });
        }

        /**
         * Event notification of completion of latency test.
         *
         * @param url           url variable
         * @param latencyPerSec ping output
         * @param result        result variable
         */
        public void onLatencyTestComplete(URL url, String latencyPerSec,
                                          boolean result) {
            // Latency tasks run in parallel, one per server, so the first successful result wins
            // and the flag makes later results ignored. A failing result reports failure only
            // when it is the last task still running, so a later success can still report
            // completion and no failure is reported before it.
            if (!mIsLatencyTestComplete) {
                if (result) {
                    mIsLatencyTestComplete = true;
                    mSMCSpeedTestStats.mState = SMCSpeedTest.LATENCY_TEST_COMPLETED;
                    mSMCSpeedTestStats.mLatencyServer = url;
                    evaluate(latencyPerSec);
                    // If evaluate leaves the minimum round-trip time at zero or below, the success
                    // is reported as CONNECTION_TEST_FAILED. The complete flag is already set by
                    // then, so later replies are still ignored.
                    if (mSMCSpeedTestStats.mMinRttTime > 0.0f) {
                        mCallback.onNotify(mSMCSpeedTestStats);
                    } else {
                        Log.e(TAG, "Latency test failed");
                        mSMCSpeedTestStats.mState = SMCSpeedTest.CONNECTION_TEST_FAILED;
                        mCallback.onNotify(mSMCSpeedTestStats);
                    }
                } else if (--mRunningLatencyTasks == 0) {
                    Log.e(TAG, "Latency test failed");
                    mSMCSpeedTestStats.mState = SMCSpeedTest.CONNECTION_TEST_FAILED;
                    mCallback.onNotify(mSMCSpeedTestStats);
                }
            }
        }

        /**
         * Event notification of download progress.
         *
         * @param downloadedBytes bytes variable
         * @param timeTaken       time variable
         */
        public synchronized void onDownloadProgress(final long downloadedBytes,
                                                    final long timeTaken, final int downloadProgress) {
            // Runs on the main thread. The byte and time totals add up reports from all parallel
            // tasks.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mSMCSpeedTestStats.mDownloadPGDataBytes += downloadedBytes;
                    mSMCSpeedTestStats.mDownloadPGTimeTaken += timeTaken;
                    Log.d(TAG, "Download bytes ",
                            Long.toString(mSMCSpeedTestStats.mDownloadPGDataBytes),
                            " timeTaken ",
                            Long.toString(mSMCSpeedTestStats.mDownloadPGTimeTaken),
                            " progress ", Integer.toString(downloadProgress));
                    // Dividing the summed task time by TASK_RUN gives an estimate of wall time.
                    // For example, eight tasks each reporting 1000 sum to 8000, which becomes
                    // 1000.
                    long totalTime = mSMCSpeedTestStats.mDownloadPGTimeTaken / TASK_RUN;
                    // The byte total and the divided time must be positive before a rate is
                    // computed, so a zero time is never passed to DataHelper.calculate.
                    if (mSMCSpeedTestStats.mDownloadPGDataBytes > 0
                            && totalTime > 0) {
                        mSMCSpeedTestStats.mDownloadRate =
                                DataHelper.calculate(mSMCSpeedTestStats.mDownloadPGDataBytes, totalTime);
                    }
                    mSMCSpeedTestStats.mState = SMCSpeedTest.DOWNLOAD_STATISTICS;

                    // Parallel tasks each report their own progress, so the percentage is only
                    // allowed to rise.
                    if (downloadProgress > mSMCSpeedTestStats.mDownloadPercent) {
                        mSMCSpeedTestStats.mDownloadPercent = downloadProgress;
                    }
                    mCallback.onNotify(mSMCSpeedTestStats);
                }
            });
        }

        /**
         * Event notification on download task completion.
         *
         * @param downloadedDataBytes data variable
         * @param timeTaken           time variable
         * @param result              if result true, download successful else failed
         */
        public void onDownloadTestComplete(long downloadedDataBytes,
                                           long timeTaken, boolean result) {
            // Both counters change on success and on failure alike.
            mActiveDownloadTasksCount--;
            mDownloadTaskCompleted++;
            if (result) {
                mSMCSpeedTestStats.mDownloadDataBytes += downloadedDataBytes;
                mParallelDownloadTaskTime += timeTaken;
                // After each 8 download completed update actual time taken
                if (mDownloadTaskCompleted % TASK_RUN == 0) {
                    // Each full batch adds its average task time. For example, eight tasks of 2000
                    // each sum to 16000, and 16000 / 8 = 2000 is added to the total download time.
                    mSMCSpeedTestStats.mDownloadTimeTaken = mSMCSpeedTestStats.mDownloadTimeTaken
                            + (mParallelDownloadTaskTime/TASK_RUN);
                    //calculate download rate
                    mSMCSpeedTestStats.mAverageDownloadRate =
                            DataHelper.calculate(mSMCSpeedTestStats.mDownloadDataBytes, mSMCSpeedTestStats.mDownloadTimeTaken);
                    mParallelDownloadTaskTime = 0;
                }
                // A task is re-run only if fewer than 12 have completed, the stage's elapsed
                // seconds are under the timeout, and twice this task's time still fits in the
                // timeout. With a 15 s timeout, a 6 s task passes (15 - 12 = 3) but an 8 s task
                // does not (15 - 16 < 0).
                if (mDownloadTaskCompleted < MAX_TASK_RUN &&
                        TimeUnit.NANOSECONDS.toSeconds(System.nanoTime() - mStartTestTime) < mDownloadTimeOutInSeconds &&
                        ((mDownloadTimeOutInSeconds - TimeUnit.NANOSECONDS.toSeconds((2 * timeTaken))) >= 0)) {
                    // re run the download task with same timeout
                    mActiveDownloadTasksCount++;
                    DownloadTestAsyncTask task = new DownloadTestAsyncTask(this, mDownloadTimeOutInSeconds);
                    task = (DownloadTestAsyncTask) task.executeOnExecutor(mDownloadServerURL);
                    if (task == null) {
                        Log.e(TAG, "download task cannot be created");
                        mActiveDownloadTasksCount--;
                    } else {
                        mAsyncTaskList.add(task);
                    }
                } else {
                    // once all active download tasks have finished, unless one of them failed
                    if (mActiveDownloadTasksCount == 0 && !mIsDownloadTestFailed) {
                        //calculate remaining time taken
                        int remainder = mDownloadTaskCompleted % TASK_RUN;
                        if (mParallelDownloadTaskTime != 0 && remainder != 0) {
                            mSMCSpeedTestStats.mDownloadTimeTaken += mParallelDownloadTaskTime/remainder;
                        }
                        Log.i(TAG, "Download task finished ", Integer.toString(mDownloadTaskCompleted), " download bytes ",
                                Long.toString(mSMCSpeedTestStats.mDownloadDataBytes), " timeTaken ",
                                Long.toString(mSMCSpeedTestStats.mDownloadTimeTaken));
                        //calculate download rate
                        mSMCSpeedTestStats.mAverageDownloadRate =
                                DataHelper.calculate(mSMCSpeedTestStats.mDownloadDataBytes, mSMCSpeedTestStats.mDownloadTimeTaken);
                        // Reaching this state makes CompleteSpeedTest start the upload stage.
                        mSMCSpeedTestStats.mState = SMCSpeedTest.DOWNLOAD_TEST_COMPLETED;
                        mCallback.onNotify(mSMCSpeedTestStats);
                    }
                }
            } else if (!mIsDownloadTestFailed) {
                // The parallel tasks share one server, so the first failure fails the test, once.
                mIsDownloadTestFailed = true;
                Log.e(TAG, "Failed to download");
                mSMCSpeedTestStats.mState = SMCSpeedTest.CONNECTION_TEST_FAILED;
                mCallback.onNotify(mSMCSpeedTestStats);
            }
        }

        /**
         * Event notification of upload progress.
         *
         * @param uploadedBytes variable
         * @param progress      variable
         */
        public synchronized void onUploadProgress(final long uploadedBytes, final long timeTaken,
                                                  final int progress) {
            // The rate is computed from this report's own bytes and time, not from a running
            // total. The percentage is only allowed to rise.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "Upload bytes ", Long.toString(uploadedBytes),
                            " timeTaken ", Long.toString(timeTaken), " progress ",
                            Integer.toString(progress));
                    if (timeTaken > 0) {
                        mSMCSpeedTestStats.mUploadRate = DataHelper.calculate(uploadedBytes, timeTaken);
                    }
                    mSMCSpeedTestStats.mState = SMCSpeedTest.UPLOAD_STATISTICS;
                    if (progress > mSMCSpeedTestStats.mUploadPercent) {
                        mSMCSpeedTestStats.mUploadPercent = progress;
                    }
                    mCallback.onNotify(mSMCSpeedTestStats);
                }
            });
        }

        /**
         * Event notification of completion of upload task.
         *
         * @param uploadedBytes variable
         * @param timeTaken     variable
         * @param result        if result is true upload is successful else failed
         */
        public void onUploadTestComplete(long uploadedBytes, long timeTaken,
                                         boolean result) {

            // A single upload task runs, so the sums below hold one result. The zero check keeps
            // DataHelper.calculate from receiving a zero byte count or a zero time.
            if (result) {
                mSMCSpeedTestStats.mUploadDataBytes += uploadedBytes;
                mSMCSpeedTestStats.mUploadTimeTaken += timeTaken;
                Log.i(TAG, "Upload bytes " + Long.toString(uploadedBytes),
                        " timeTaken " + Long.toString(timeTaken));
                if (mSMCSpeedTestStats.mUploadDataBytes > 0
                        && mSMCSpeedTestStats.mUploadTimeTaken > 0) {
                    //calculate upload rate
                    mSMCSpeedTestStats.mAverageUploadRate =
                            DataHelper.calculate(mSMCSpeedTestStats.mUploadDataBytes, mSMCSpeedTestStats.mUploadTimeTaken);
                }
                mSMCSpeedTestStats.mState = SMCSpeedTest.UPLOAD_TEST_COMPLETED;
                mCallback.onNotify(mSMCSpeedTestStats);
            } else {
                Log.e(TAG, "Failed to upload");
                // A failed upload goes to CompleteSpeedTest as CONNECTION_TEST_FAILED, which
                // broadcasts it with the current mode.
                mSMCSpeedTestStats.mState = SMCSpeedTest.CONNECTION_TEST_FAILED;
                mCallback.onNotify(mSMCSpeedTestStats);
            }
        }

        /**
         * Method evaluate parses ping output and sets total and average ping
         * times
         *
         * @param output variable ping
         */
        private void evaluate(String output) {

            // Two formats are read. A single line is one round-trip value whose brackets and "ms"
            // are removed, so "[12.5ms]" becomes 12.5. Otherwise the first line is a
            // comma-separated summary and the second holds min/avg/max values.
            final String s1 = "/";
            final String s2 = ", ";
            final String WhiteSpace = " ";
            final String ms = "ms";
            final String p = "%";
            final int minMaxAvg = 23;
            final String empty = "";
            final String rtt = "\\[|\\]";

            if (StringUtil.isNullOrEmpty(output)) {
                Log.e(TAG, "output cannot be empty");
            } else {
                String[] lines = output.split("\n");
                String[] summaryFields;
                String[] rttValues;

                // split always returns at least one element, so only the one-line versus
                // multi-line choice decides which format is parsed.
                if (lines != null && lines.length > 0) {
                    if (lines.length == 1) {
                        String min = "";
                        try {
                            min = lines[0].replaceAll(rtt, empty);
                            if (min != null && min.contains(ms)) {
                                min = min.replace(ms, empty);
                            }
                        } catch (Exception ex) {
                            if (ex != null) {
                                Log.e(TAG, "exception:", ex.getMessage());
                            }
                        }
                        // A single value fills the minimum, average and maximum alike.
                        mSMCSpeedTestStats.mMinRttTime = mSMCSpeedTestStats.mAverageRTT = mSMCSpeedTestStats.mMaxRttTime =
                                NumberUtil.getFloat(min);
                    } else {
                        // From a summary such as "4 packets transmitted, 4 received, 0% packet
                        // loss, time 3004ms", the first word of each field gives 4, 4 and 0 (with
                        // the % removed), and the second word of the fourth field gives 3004 (with
                        // "ms" removed).
                        summaryFields = lines[0].split(s2);
                        // The second line is cut to drop the first minMaxAvg characters and the
                        // last two. The rest is split on slashes, and its first three values
                        // become the minimum, average and maximum.
                        rttValues = lines[1].substring(minMaxAvg,
                                lines[1].length() - 2).split(s1);

                        mSMCSpeedTestStats.mPacketsTx = NumberUtil
                                .getInteger(summaryFields[0].split(WhiteSpace)[0]);
                        mSMCSpeedTestStats.mPacketsRx = NumberUtil
                                .getInteger(summaryFields[1].split(WhiteSpace)[0]);
                        mSMCSpeedTestStats.mPacketsLossPercent = NumberUtil
                                .getInteger(summaryFields[2].split(WhiteSpace)[0].replace(p, empty));

                        mSMCSpeedTestStats.mTotalRttTime = NumberUtil
                                .getInteger(summaryFields[3].split(WhiteSpace)[1].replace(ms, empty));

                        mSMCSpeedTestStats.mMinRttTime = NumberUtil.getFloat(rttValues[0]);
                        mSMCSpeedTestStats.mAverageRTT = NumberUtil.getFloat(rttValues[1]);
                        mSMCSpeedTestStats.mMaxRttTime = NumberUtil.getFloat(rttValues[2]);
                    }
                }
            }
        }

    }

    /**
     * Broadcast connection quality test completion event to registered Open
     * Mobile components.
     *
     * @param smcSpeedTestStats
     * @param mode
     * @param status
     */
    private void broadcastSpeedTestCompleteEvent(SMCSpeedTestStats smcSpeedTestStats,
                                                 EnumSpeedTestMode mode, int status) {
        // The completion event is sent for every status with the current time. The quality event
        // below also carries the session ID from ConnectionManagerSM.
        EventCenter.getInstance().broadcast(new OMSpeedTestCompleteEvent(smcSpeedTestStats,
                mIsUserTriggered, mode, mMediaType,
                System.currentTimeMillis(), status));
        // A connection quality test (not a latency-only one) also goes to SQM with its session.
        if (mode != EnumSpeedTestMode.LATENCY_ONLY)
            EventCenter.getInstance().broadcast(new OMConnectionQualityEvent(smcSpeedTestStats,
                    ConnectionManagerSM.getInstance(sContext).getCurrentSessionId(), status == TEST_STATUS_SUCCESS));
    }
}
