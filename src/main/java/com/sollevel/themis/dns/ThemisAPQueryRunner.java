package com.sollevel.themis.dns;

import com.cytaren.themis.dns.JniHelper;
import com.sollevel.themis.DNSUtil;
import com.sollevel.themis.ThemisAPRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the DNS workers of one AP query round, each on its own thread, and hands them to the
 * response processor once all have finished.
 */
public class ThemisAPQueryRunner extends Thread {

    static final int DNS_TIMEOUT_MS = 5000;

    private final List<ThemisDnsWorker> mWorkers;
    private final ThemisAPQueryResponseProcessor mProcessor;

    ThemisAPQueryRunner(List<ThemisDnsWorker> workers, ThemisAPQueryResponseProcessor processor) {
        super("ThemisAPQueryRunner");
        mWorkers = workers;
        mProcessor = processor;
    }

    @Override
    public void run() {
        long start = System.currentTimeMillis();
        List<Thread> threads = new ArrayList<Thread>();
        for (ThemisDnsWorker worker : mWorkers) {
            Thread thread = new Thread(worker, "ThemisDnsWorker");
            thread.start();
            threads.add(thread);
        }
        for (Thread thread : threads) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        mProcessor.processResponses(mWorkers, start);
    }

    /**
     * Sends one AP query (a group of AP requests) and keeps its header and raw answer.
     */
    public static class ThemisDnsWorker implements Runnable {
        private final ArrayList<ThemisAPRequest> mAPRequestList;
        private final JniHelper.ThemisMessageHeader mHeader;
        private final String mQuery;
        private volatile boolean mSuccessful;
        private volatile String mResponse;

        ThemisDnsWorker(ArrayList<ThemisAPRequest> apRequests, JniHelper.ThemisMessageHeader header, String query) {
            mAPRequestList = apRequests;
            mHeader = header;
            mQuery = query;
        }

        @Override
        public void run() {
            StringBuilder response = new StringBuilder();
            boolean sent = new DNSUtil().sendDNSRequest(mQuery, DNS_TIMEOUT_MS, response);
            mResponse = response.toString();
            mSuccessful = sent && response.length() > 0;
        }

        public boolean isSuccessful() {
            return mSuccessful;
        }

        public String getResponse() {
            return mResponse;
        }

        public JniHelper.ThemisMessageHeader getHeader() {
            return mHeader;
        }

        public ArrayList<ThemisAPRequest> getAPRequestList() {
            return mAPRequestList;
        }
    }
}
