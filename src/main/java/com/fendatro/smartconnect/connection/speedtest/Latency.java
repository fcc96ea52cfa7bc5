package com.fendatro.smartconnect.connection.speedtest;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Latency without the ping command: the time InetAddress.isReachable takes to reach the host,
 * given as one line such as "[12.5ms]".
 */
class Latency {

    private static final int TIMEOUT_MS = 1000;

    public String getLatency(String host) throws IOException {
        InetAddress address = InetAddress.getByName(host);
        long start = System.nanoTime();
        if (!address.isReachable(TIMEOUT_MS)) {
            throw new IOException(host + " is not reachable");
        }
        double ms = (System.nanoTime() - start) / 1e6;
        return "[" + String.format(java.util.Locale.US, "%.3f", ms) + "ms]";
    }
}
