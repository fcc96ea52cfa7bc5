package com.fendatro.smartconnect.connection.speedtest;

/**
 * Receives a download task's progress and result (bytes and nanoseconds).
 */
interface DownloadListenerInterface {
    void onDownloadProgress(long downloadedBytes, long timeTaken, int downloadProgress);

    void onDownloadTestComplete(long downloadedDataBytes, long timeTaken, boolean result);
}
