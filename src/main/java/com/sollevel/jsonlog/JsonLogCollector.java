package com.sollevel.jsonlog;

import android.content.Context;

import com.sollevel.accumulator.OMAccumulator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Gathers the lines of one transaction (those that com.sollevel.util.Log wrote with its id in "t")
 * from the SDK's log files into one file per transaction, getDir("JSONLOG")/flow/transactionId.json,
 * together with what the flow adds (network, accumulator, outcome).
 */
public class JsonLogCollector {

    private static final String TAG = "OM.JsonLogCollector";
    private static JsonLogCollector sInstance;

    private final Context mContext;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private JsonLogCollector(Context context) {
        mContext = context;
    }

    public static synchronized JsonLogCollector getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sInstance == null || sInstance.mContext != app)
            sInstance = new JsonLogCollector(app);
        return sInstance;
    }

    public void collectLogs(String flow, String transactionId) {
        collectLogs(flow, transactionId, null, null, null, false);
    }

    public void collectLogs(final String flow, final String transactionId, final String ssid, final String bssid,
                            final OMAccumulator accumulator, final boolean isLoginFailed) {
        com.sollevel.util.Log.flush();
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                collect(flow, transactionId, ssid, bssid, accumulator, isLoginFailed);
            }
        });
    }

    public void collectLogsInSync(String flow, String transactionId) {
        com.sollevel.util.Log.flush();
        collect(flow, transactionId, null, null, null, false);
    }

    private void collect(String flow, String transactionId, String ssid, String bssid, OMAccumulator accumulator,
                         boolean isLoginFailed) {
        try {
            JSONObject record = new JSONObject();
            record.put("flow", flow);
            record.put("t", transactionId);
            if (ssid != null) {
                record.put("ssid", ssid);
                record.put("bssid", bssid);
                record.put("loginFailed", isLoginFailed);
            }
            if (accumulator != null)
                record.put(accumulator.getName(), new JSONObject("{" + accumulator + "}").get(accumulator.getName()));
            JSONArray lines = new JSONArray();
            File logDir = mContext.getDir("LOG", Context.MODE_PRIVATE);
            File log1 = new File(logDir, com.sollevel.util.Log.LOG1);
            File log2 = new File(logDir, com.sollevel.util.Log.LOG2);
            // The older file first, so the lines keep their order.
            boolean log1First = log1.lastModified() <= log2.lastModified();
            readLines(log1First ? log1 : log2, transactionId, lines);
            readLines(log1First ? log2 : log1, transactionId, lines);
            record.put("logs", lines);

            File dir = new File(mContext.getDir("JSONLOG", Context.MODE_PRIVATE), flow);
            dir.mkdirs();
            FileWriter writer = new FileWriter(new File(dir, transactionId + ".json"));
            try {
                writer.write(record.toString());
            } finally {
                writer.close();
            }
        } catch (IOException | JSONException e) {
            android.util.Log.e(TAG, "collect " + flow + " " + transactionId + ": " + e.getMessage());
        }
    }

    /** Each line of a log file is one JSON object followed by a comma. */
    private static void readLines(File file, String transactionId, JSONArray out) throws IOException {
        if (!file.exists())
            return;
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.endsWith(","))
                    line = line.substring(0, line.length() - 1);
                try {
                    JSONObject entry = new JSONObject(line);
                    if (transactionId.equals(entry.optString("t")))
                        out.put(entry);
                } catch (JSONException e) {
                    // a line cut short by a roll-over is skipped
                }
            }
        } finally {
            reader.close();
        }
    }
}
