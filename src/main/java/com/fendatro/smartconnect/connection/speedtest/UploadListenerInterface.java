package com.fendatro.smartconnect.connection.speedtest;

/**
 * Receives the upload task's progress and result (bytes and nanoseconds).
 */
interface UploadListenerInterface {
    void onUploadProgress(long uploadedBytes, long timeTaken, int progress);

    void onUploadTestComplete(long uploadedBytes, long timeTaken, boolean result);
}
