/*
 * Measures download throughput by streaming one URL over HttpURLConnection, timing reads with
 * System.nanoTime, and passing progress plus a final byte count, elapsed nanoseconds and status to
 * a DownloadListenerInterface. A static counter shared by every instance goes up in onPreExecute.
 * downloadFile lowers it on completion, on timeout or after an error, and sets it to zero on
 * cancel. On the path past the read loop, only the task that takes it from 1 to 0 reports 100
 * percent. doInBackground reads only the first URL and returns the result to onPostExecute, which
 * turns a null result into zeros and false before calling back.
 */
package com.fendatro.smartconnect.connection.speedtest;

import com.sollevel.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

class DownloadTestAsyncTask extends ConnectionQualityAsync<URL, Integer, ConnectionQualityResult> {
    private static String TAG = "OM.DownloadAsyncTask";
    private static final AtomicInteger mTaskCount = new AtomicInteger();
    private DownloadListenerInterface mDownloadCallbackInterface;
    private final long mTimeoutInSeconds;

    public DownloadTestAsyncTask(DownloadListenerInterface downloadListenerInterface, long timeoutInSeconds) {
        mDownloadCallbackInterface = downloadListenerInterface;
        mTimeoutInSeconds = timeoutInSeconds;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mTaskCount.getAndIncrement();
    }

    @Override
    protected ConnectionQualityResult doInBackground(URL... url) {
        // Only the first URL is used; an empty argument array throws
        // ArrayIndexOutOfBoundsException.
        ConnectionQualityResult downloadResult = downloadFile(url[0]);
        return downloadResult;
    }

    @Override
    protected void onPostExecute(ConnectionQualityResult result) {
        super.onPostExecute(result);
        if (mDownloadCallbackInterface != null) {
            long downloadByte = 0;
            long timeTaken = 0;
            boolean status = false;
            // A null result, as returned on cancellation, is reported as 0 bytes, 0 ns and status
            // false.
            if (result != null) {
                downloadByte = result.getDataBytes();
                timeTaken = result.getTimeTaken();
                status = result.getStatus();
            }

            Log.i(TAG, new Object[]{
                "download data: ", Long.toString(downloadByte),
                "timeTaken: ", Long.toString(timeTaken),
                "result: ", Boolean.toString(status)
            });

            // timeTaken is in nanoseconds, as measured by downloadFile.
            mDownloadCallbackInterface.onDownloadTestComplete(downloadByte, timeTaken, status);
        }
    }

    /**
     * Downloads the given URL, reporting progress, and returns the amount of data and time taken.
     * Returns null when the task is cancelled.
     */
    private ConnectionQualityResult downloadFile(URL url) {
        int nDownloadSize;
        // 4 KiB read buffer reused for every chunk.
        byte[] data = new byte[1024 * 4];

        long downloadStartTime = 0;
        long downloadEndTime = 0;
        long downloadTimeInNano = 0;
        long chunkDownloadStartTime = 0;
        long totalBytesDownloaded = 0;
        // Stays true on normal end and on timeout; only a caught IOException or OutOfMemoryError
        // makes it false.
        boolean status = true;

        HttpURLConnection conn = null;

        Log.i(TAG, new Object[]{"downloadFile: ", url.toString()});
        try {
            int count;
            boolean secondComplete = false;

            conn = (HttpURLConnection)url.openConnection();
            conn.setRequestMethod("GET");

            // Connect limit is 5 s and per-read limit is 4 s; exceeding either throws a
            // SocketTimeoutException, an IOException, so the test ends with status false and the
            // bytes counted so far.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(4000);

            conn.connect();

            BufferedInputStream inputStream = new BufferedInputStream(conn.getInputStream());
            // This is -1 when the response has no Content-Length, and then every computed percent
            // is 0.
            nDownloadSize = conn.getContentLength();

            // Timing starts after the response is open, so connection setup is not counted.
            downloadStartTime = System.nanoTime();
            chunkDownloadStartTime = downloadStartTime;
            for (;;) {
                count = inputStream.read(data);
                // read returns -1 at end of stream; the total time is taken here so it covers the
                // last chunk.
                if (count <= 0) {
                    downloadEndTime = System.nanoTime();
                    downloadTimeInNano = downloadEndTime - downloadStartTime;
                    break;
                }

                // Only after a progress report does the one-second window restart at this read, so
                // short reads add up until a full second has passed.
                if (secondComplete) {
                    chunkDownloadStartTime = System.nanoTime();
                }

                ByteArrayOutputStream output = new ByteArrayOutputStream();
                output.write(data, 0, count);
                totalBytesDownloaded += count;

                //Update the progress
                long chunkDownloadEndTime = System.nanoTime();
                downloadTimeInNano = chunkDownloadEndTime - downloadStartTime;

                // Multiplying as long keeps large byte counts from overflowing; e.g. 8192 of 16384
                // bytes gives 819200 / 16384 = 50.
                int nDownloadPercent = nDownloadSize > 0 ? (int)((totalBytesDownloaded * 100) / nDownloadSize) : 0;

                long downloadTimeInSec = TimeUnit.NANOSECONDS.toSeconds(downloadTimeInNano);
                // toSeconds truncates, so with a limit of 10 the test stops at the first read
                // after 11 full seconds.
                if (downloadTimeInSec > mTimeoutInSeconds) {
                    Log.i(TAG, new Object[]{"download timeout"});

                    // This path returns before the final decrement below, so the shared count is
                    // lowered here; the value before the decrement goes to getDeltaProgress.
                    int nTask = mTaskCount.getAndDecrement();
                    nDownloadPercent = getDeltaProgress(nTask, nDownloadPercent);
                    onDownloadProgress(totalBytesDownloaded, downloadTimeInNano, nDownloadPercent);

                    closeInputStream(inputStream);
                    closeOutputStream(output);
                    // A timeout is not a failure: status stays true and the partial byte count and
                    // time are returned.
                    return new ConnectionQualityResult(totalBytesDownloaded, downloadTimeInNano, status);
                }

                long deltaEndTimeHiRes = chunkDownloadEndTime - chunkDownloadStartTime;
                long deltaEndTimeInSec = TimeUnit.NANOSECONDS.toSeconds(deltaEndTimeHiRes);
                if (deltaEndTimeInSec >= 1L) {
                    secondComplete = true;
                    onDownloadProgress(totalBytesDownloaded, downloadTimeInNano, nDownloadPercent);
                } else {
                    secondComplete = false;
                }

                closeOutputStream(output);

                // Cancellation is checked only between chunks, so a blocked read can delay it by
                // up to the 4 s read timeout.
                if (isCancelled()) {
                    Log.i(TAG, new Object[]{"cancelled download"});
                    // Resets the shared count to zero instead of lowering it by one.
                    mTaskCount.set(0);

                    closeInputStream(inputStream);
                    // The connection is still closed by the finally block.
                    return null;
                }
            }

            closeInputStream(inputStream);
        } catch (IOException e) {
            // Keeps the bytes and time measured so far and falls through to the completion step
            // below.
            status = false;
            Log.e(TAG, new Object[]{String.format("IOException: %s", e.getMessage())});
        } catch (OutOfMemoryError e) {
            status = false;
            Log.e(TAG, new Object[]{String.format("OutOfMemoryError: %s", e.getMessage())});
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        //Update the progress
        if (mTaskCount.getAndDecrement() == 1) {
            onDownloadProgress(totalBytesDownloaded, downloadTimeInNano, 100);
        }

        ConnectionQualityResult downloadResult = new ConnectionQualityResult(totalBytesDownloaded, downloadTimeInNano, status);
        return downloadResult;
    }

    /**
     * Close input stream
     */
    private void closeInputStream(BufferedInputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception e) {
                if (e != null) {
                    Log.e(TAG, new Object[]{"Exception:", e.getMessage()});
                }
            }
        }
    }

    /**
     * Close output stream
     */
    private void closeOutputStream(ByteArrayOutputStream output) {
        if (output != null) {
            try {
                output.close();
            } catch (Exception e) {
                if (e != null) {
                    Log.e(TAG, new Object[]{"Exception:", e.getMessage()});
                }
            }
        }
    }


    /**
     * Wrapper method to update progress
     */
    private void onDownloadProgress(long downloadBytes, long downloadTime, int downloadProgress) {
        // Progress is dropped when no listener was given.
        if (mDownloadCallbackInterface != null) {
            mDownloadCallbackInterface.onDownloadProgress(downloadBytes, downloadTime, downloadProgress);
        }
    }
}
