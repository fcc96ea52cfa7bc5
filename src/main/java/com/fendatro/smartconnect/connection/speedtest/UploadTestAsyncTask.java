/*
 * Measures upload throughput by streaming zero-filled multipart form data to a URL on a background
 * thread until the task is cancelled, then reports bytes sent and elapsed nanoseconds to a
 * listener. doInBackground arms a one-shot Timer for the configured timeout and then runs
 * uploadData, which writes buffers in a loop while updating shared volatile counters. After at
 * least a second of upload, PeriodicRunnable is posted to the main-thread Handler and reports
 * progress every 500 ms as a percentage of the timeout. When the timer fires it cancels the task,
 * the write loop notices on its next check, and onCancelled or onPostExecute delivers the
 * completion callback.
 */
package com.fendatro.smartconnect.connection.speedtest;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.sollevel.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

class UploadTestAsyncTask extends ConnectionQualityAsync<URL, Integer, ConnectionQualityResult>
{
    private static String TAG = "OM.UploadTestAsyncTask";
    private final Handler mHandler;
    /**
     * Static counter shared by every instance: incremented in onPreExecute, decremented by the
     * timeout and at the end of uploadData, and set to zero when the write loop sees cancellation.
     */
    private static final AtomicInteger mTaskCount = new AtomicInteger();

    private int mSizeInBytes= 0;
    private final int nTimeoutInSeconds;

    private Timer mUploadTimer = new Timer();
    private UploadTestAsyncTask.PeriodicRunnable mPeriodicRunnable = new PeriodicRunnable();

    private UploadListenerInterface mUploadInterface;
    private int mUploadPercent = 0;
    /**
     * Volatile because the background thread writes these counters while the timer thread and the
     * main-thread runnable read them.
     */
    private volatile long mUploadTimeInNano = 0;
    private volatile long mBytesUploaded = 0;

    public UploadTestAsyncTask(Context context, int sizeinBytes, int timeout, UploadListenerInterface callbackInterface)
    {
        // Bound to the main looper, so PeriodicRunnable and its progress callbacks run on the UI
        // thread.
        mHandler = new Handler(context.getMainLooper());
        // set upload Listener Interface
        mUploadInterface = callbackInterface;
        mSizeInBytes = sizeinBytes;
        nTimeoutInSeconds = timeout;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        mTaskCount.getAndIncrement();
    }

    @Override
    protected ConnectionQualityResult doInBackground(URL... url)
    {
        try
        {
            // One-shot timeout of nTimeoutInSeconds*1000 ms (10 s gives 10000 ms); when it fires,
            // it cancels the task, stops the periodic reports and sends a final 100 percent
            // progress from the timer thread.
            mUploadTimer.schedule( new TimerTask() {
                @Override
                 public void run() {
                     Log.i(TAG, "timeout");

                     cancelUploadTask();

                     mPeriodicRunnable.stop();
                     mHandler.removeCallbacks(mPeriodicRunnable);

                     mTaskCount.getAndDecrement();

                     onUploadProgress( mBytesUploaded, mUploadTimeInNano, 100 );
                }
            }, nTimeoutInSeconds*1000);
        }
        catch (Exception ex)
        {
            if(ex!=null)
                Log.e(TAG, "Exception:", ex.getMessage());
        }

        // Blocks until cancellation or an exception ends the upload; only the first URL is used.
        return uploadData(url[0]);
    }

    private void cancelUploadTask()
    {
        // cancel(true) sets the flag that the write loops in uploadData poll through isCancelled.
        cancel(true);
    }

    @Override
    protected void onCancelled()
    {
        super.onCancelled();

        if (mUploadInterface != null)
        {
            // A positive elapsed time means the multipart header was at least written, so
            // completion is reported as a success; zero means the upload never got that far.
            if ( mUploadTimeInNano > 0 )
                mUploadInterface.onUploadTestComplete(mBytesUploaded, mUploadTimeInNano, true);
            else
                mUploadInterface.onUploadTestComplete(mBytesUploaded, mUploadTimeInNano, false);
        }
    }

    @Override
    public void doCleanUp()
    {
        super.doCleanUp();
        Log.d(TAG, "doCleanUp");
        // Stops the timeout timer and the progress runnable so neither outlives the task.
        stopUpdateTimer();
    }

    @Override
    protected void onPostExecute(ConnectionQualityResult result)
    {
        super.onPostExecute(result);

        long uploadData = 0;
        long timeTaken = 0;
        boolean status =  false;

        // A null result leaves zero bytes, zero time and a false status for the listener.
        if (result != null)
        {
            uploadData = result.getDataBytes();
            timeTaken = result.getTimeTaken();
            status = result.getStatus();

            Log.i(TAG, "upload date: ", Long.toString(uploadData), "time Taken", Long.toString(timeTaken), "result: ", Boolean.toString(status));
        }

        if ( mUploadInterface != null )
            mUploadInterface.onUploadTestComplete(uploadData, timeTaken, status);
    }


    /**
     * Forwards progress to the listener; the parameter names say download, but they carry the
     * upload byte count and elapsed nanoseconds.
     */
    private void onUploadProgress( long BtsDwnldCount, long DwnldTimeInNano, int percentage)
    {
         if (mUploadInterface != null)
            mUploadInterface.onUploadProgress( BtsDwnldCount, DwnldTimeInNano, percentage );
    }

    /**
     * Posts zero-filled multipart form data to the given URL until the task is cancelled.
     *
     * @return the bytes uploaded, the elapsed time in nanoseconds and the upload status.
     */
    private ConnectionQualityResult uploadData( URL url )
    {


        HttpURLConnection conn = null;
        boolean status = true;
        ByteArrayInputStream inputStream = null;
        String existingFileName = "File" + System.currentTimeMillis()+".bin";
        String lineEnd = "\r\n";
        String twoHyphens = "--";
        long elapsedTime = SystemClock.elapsedRealtime();
        // The multipart boundary is made unique per run from the elapsed-realtime clock in hex.
        String boundary =  "---------------------------"+Long.toHexString(elapsedTime);
        int maxBufferSize = 4096;


        // Reset so progress readers start from zero for this run.
        mUploadTimeInNano       = 0;
        mBytesUploaded   = 0;


        try
        {
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(1000);

            conn.setDoInput(true); // Allow Inputs
            conn.setDoOutput(true); // Allow Outputs
            conn.setUseCaches(false); // Don't use a Cached Copy
            String finalContentDescription = "Content-Disposition: form-data; name=\"media\";filename=\""+ existingFileName + "\"" + lineEnd;

            String finalBoundary =   twoHyphens + boundary + twoHyphens + lineEnd;

            // Chunked streaming with length 0 uses the default chunk size, so the open-ended body
            // is sent as it is written instead of being buffered to compute a content length.
            conn.setChunkedStreamingMode( 0 );

            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);

            // Timing starts before getOutputStream, so the elapsed time includes opening the
            // connection.
            long delay = System.nanoTime();
            DataOutputStream request = new DataOutputStream(conn.getOutputStream());

            request.writeBytes(twoHyphens + boundary + lineEnd);
            request.writeBytes(finalContentDescription);

            mUploadTimeInNano     = System.nanoTime() - delay;

            while(!isCancelled())
            {
                // Each outer pass makes a fresh zero-filled array of mSizeInBytes and reads it
                // back in chunks of at most 4096 bytes; 10000 bytes gives chunks of 4096, 4096 and
                // 1808, after which read returns -1. With a size of zero nothing is written and
                // the loop only polls isCancelled.
                inputStream = new ByteArrayInputStream(new byte[mSizeInBytes]);
                int bytesAvailable = inputStream.available();

                int bufferSize = Math.min(bytesAvailable, maxBufferSize);
                byte[] buffer = new byte[bufferSize];

                // read file and write it into form...
                int bytesRead = inputStream.read(buffer);

                while ((bytesRead > 0))
                {
                    request.write(buffer, 0, bytesRead);
                    // bufferSize equals bytesRead here, because the in-memory stream fills each
                    // buffer completely.
                    mBytesUploaded +=bufferSize;
                    mUploadTimeInNano     = System.nanoTime() - delay;

                    // Progress reporting starts only after one second of upload;
                    // sendUploadProgress posts the runnable just once.
                    if ( TimeUnit.NANOSECONDS.toSeconds( mUploadTimeInNano ) >= 1 )
                        mPeriodicRunnable.sendUploadProgress();

                    // On cancellation the streams are closed and the result is returned right
                    // away, without the closing boundary and with status still true.
                    if ( isCancelled() ) {
                        Log.i(TAG, "cancel task");
                        mTaskCount.set(0);
                        closeInputStream(inputStream);
                        closeOutputStream(request);
                        stopUpdateTimer();
                        Log.w(TAG, "Upload time " +  Long.toString(mUploadTimeInNano));
                        ConnectionQualityResult result = new ConnectionQualityResult(mBytesUploaded, mUploadTimeInNano, status );
                        return result;
                    }
                    bytesAvailable = inputStream.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    buffer = new byte[bufferSize];

                    // read file and write it into form...
                    bytesRead = inputStream.read(buffer, 0, bufferSize);

                }
            }

            // Reached when cancellation is seen by the outer loop between arrays; the multipart
            // body is then closed with the final boundary.
            mUploadTimeInNano     = System.nanoTime() - delay;

            request.writeBytes(lineEnd);
            request.writeBytes(finalBoundary);
            request.writeBytes(lineEnd);
            request.writeBytes(finalBoundary);

            request.flush();

            closeInputStream(inputStream);
            closeOutputStream(request);

        } catch (IOException e) {
            // I/O and memory failures mark the result as failed; other exceptions are logged and
            // leave status true.
            status = false;
            Log.e(TAG, "IOException: "+e.getMessage());
        } catch (OutOfMemoryError e) {
            status = false;
            Log.e(TAG, "OutOfMemoryError: ", e.getMessage());
        }  catch (Exception e) {
            if (e != null) {
                Log.e(TAG, "Exception:", e.getMessage());
            }
        }
        finally
        {
            if ( conn != null )
                conn.disconnect();
        }

        // Runs after normal completion or any caught exception, but not after the early return
        // inside the loop.
        stopUpdateTimer();
        mTaskCount.getAndDecrement();
        Log.i(TAG, "Exiting upload task");
        ConnectionQualityResult result = new ConnectionQualityResult(mBytesUploaded, mUploadTimeInNano, status );
        return result;
    }

    private void stopUpdateTimer()
    {
        // A cancelled Timer discards the pending timeout and cannot be scheduled again.
        mUploadTimer.cancel();

        mPeriodicRunnable.stop();
        mHandler.removeCallbacks(mPeriodicRunnable);
    }

    private void closeInputStream(ByteArrayInputStream inputStream)
    {
        if(inputStream!= null)
        {
            try
            {
                inputStream.close();
            }
            catch (Exception e) {
                if(e!=null)
                    Log.e(TAG, "Exception:", e.getMessage());
            }
        }
    }

    private void closeOutputStream(DataOutputStream outputStream)
    {
        if(outputStream!= null)
        {
            try
            {
                outputStream.close();
            }
            catch (Exception e) {
                if(e!=null)
                    Log.e(TAG, "Exception:", e.getMessage());
            }
        }
    }

    /**
     * Self-reposting progress reporter on the main thread; it stops once its stop flag is set or
     * the percentage reaches 100.
     */
    private class PeriodicRunnable implements Runnable {

        boolean mStart      = false;
        boolean mStop       = false;

        private void sendUploadProgress()
        {
            // The mStart guard stops the write loop from posting the runnable again on every
            // buffer.
            if ( !mStart ) {
                mStart = true;
                mHandler.post(this);
                Log.i(TAG, "schedule upload runnable");
            }
        }

        synchronized void stop()
        {
            mStop = true;
        }

        @Override
        public synchronized void run()
        {
            int timeLapsed = (int)TimeUnit.NANOSECONDS.toSeconds( mUploadTimeInNano );
            // Percent is whole elapsed seconds times 100 divided by the timeout: 3 s of a 10 s
            // timeout gives 30; the post-increment sends 30 and leaves the field at 31.
            mUploadPercent = timeLapsed*100/nTimeoutInSeconds;

            onUploadProgress( mBytesUploaded, mUploadTimeInNano, mUploadPercent++ );

            // At or past the timeout, for example 10 s of 10, it reports 100 and stops reposting.
            if ( mUploadPercent >= 100) {
                mHandler.removeCallbacks(this);
                return;
            }

            // removeCallbacks only drops queued posts, so this flag keeps a run that is already
            // executing from rescheduling itself.
            if ( !mStop )
                mHandler.postDelayed(this, 500 );
        }
    }
}
