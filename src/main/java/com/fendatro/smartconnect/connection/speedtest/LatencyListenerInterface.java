package com.fendatro.smartconnect.connection.speedtest;

import java.net.URL;

/**
 * Receives the latency task's round-trip times and its result.
 */
interface LatencyListenerInterface {
    void onLatencyProgress(float time);

    void onLatencyTestComplete(URL url, String latencyPerSec, boolean result);
}
