/*
 * Measures round-trip latency to a URL's host by running the system ping command. Each reply's
 * time goes to a LatencyListenerInterface as it arrives, and the summary lines after the "---"
 * header are kept as the result text. If ping exits non-zero, a static flag shared by every
 * instance is set, and this task and all later ones use Latency.getLatency for the host instead.
 * Caught exceptions yield an empty-output result with status false. A cancelled run returns null,
 * and onPostExecute calls back only for non-null results.
 */
package com.fendatro.smartconnect.connection.speedtest;

import com.sollevel.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.URL;

class LatencyAsyncTask extends ConnectionQualityAsync<URL, Integer, ConnectionQualityResult> {

    private static String TAG = "OM.LatencyTask";
    /**
     * Static and never reset here, so once one task sets it every later task skips the ping
     * command.
     */
    private static volatile boolean mIsPingUtilityFailed = false;
    private LatencyListenerInterface mCallbackInterface;

    /**
     * Constructor
     */
    public LatencyAsyncTask(LatencyListenerInterface latencyListenerInterface) {
        mCallbackInterface = latencyListenerInterface;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ConnectionQualityResult doInBackground(URL... url) {
        String pingOutput;

        // Fallback path; a caught exception gives an empty-output failure result.
        if (mIsPingUtilityFailed) {
            try {
                pingOutput = getLatency(url[0].getHost().toString());
                ConnectionQualityResult result = getResult(pingOutput, url[0]);
                return result;
            } catch (IOException e) {
                Log.e(TAG, new Object[] { "IOException:", e.getMessage() });
            } catch (InterruptedException e) {
                Log.e(TAG, new Object[] { "InterruptedException:", e.getMessage() });
            } catch (IllegalArgumentException e) {
                Log.e(TAG, new Object[] { "IllegalArgumentException:", e.getMessage() });
            }

            ConnectionQualityResult result = new ConnectionQualityResult("", false);
            return result;
        }

        Process proc = null;
        try {
            Runtime run = Runtime.getRuntime();
            String host = url[0].getHost();

            // Sends 10 echo requests one second apart and waits at most one second per reply, so a
            // run takes about 10 s.
            String ping = "ping -c 10 -i 1 -W 1 " + host;
            proc = run.exec(ping);

            InputStreamReader inputStreamReader = new InputStreamReader(proc.getInputStream());

            LineNumberReader input = new LineNumberReader(inputStreamReader);

            pingOutput = new String();
            String line;

            boolean isPingOutput = false;
            while ((line = input.readLine()) != null) {
                 // Reply lines carry icmp_seq and a time=... field, which updateProgress reports
                 // as they arrive.
                 if (line.contains("icmp_seq")) {
                    updateProgress(line);
                 }

                // This check runs before the header test, so the "---" line itself is left out and
                // only the statistics lines after it are kept.
                if (isPingOutput) {
                    pingOutput += line + "\n";
                }

                if (line.startsWith("---")) {
                    isPingOutput = true;
                }
            }

            // Checked only after ping's output ends, so cancellation waits for the whole run.
            if (isCancelled()) {
                Log.i(TAG, new Object[] { "cancelled latency task" });
                return null;
            }

            // All output was read first, so ping cannot stall on a full output pipe while this
            // waits.
            int exitValue = proc.waitFor();

            if (exitValue == 0) {
                Log.i(TAG, new Object[] { "LatencyTask: ", pingOutput.trim() });
                ConnectionQualityResult result = getResult(pingOutput, url[0]);
                return result;
            } else {
                Log.i(TAG, new Object[] { "ping test failed", pingOutput.trim() });

                // Any non-zero exit switches this task and all later ones to the fallback.
                mIsPingUtilityFailed = true;
                Log.i(TAG, new Object[] { "retrying ping test" });

                pingOutput = getLatency(url[0].getHost().toString());
                ConnectionQualityResult result = getResult(pingOutput, url[0]);
                return result;
            }
        } catch (IOException e) {
            Log.e(TAG, new Object[] { "IOException:", e.getMessage() });
        } catch (InterruptedException e) {
            Log.e(TAG, new Object[] { "InterruptedException:", e.getMessage() });
        } catch (IllegalArgumentException e) {
            Log.e(TAG, new Object[] { "IllegalArgumentException:", e.getMessage() });
        } finally {
            if (proc != null) {
                // Runs on every path, including the successful returns above.
                proc.destroy();
            }
        }

        // Reached only after a caught exception; the server stays unset.
        ConnectionQualityResult result = new ConnectionQualityResult("", false);
        return result;
    }

    private String getLatency(String url) throws IOException, InterruptedException {
        Latency latency = new Latency();
        return latency.getLatency(url);
    }

    /**
     * Method to get latency result
     */
    private ConnectionQualityResult getResult(String result, URL url) {
        // Status is always true here; failure results are built elsewhere with empty output.
        ConnectionQualityResult connectionResult = new ConnectionQualityResult(result, true);
        connectionResult.setServer(url);
        return connectionResult;
    }

    /**
     * Method to report the round trip time of a single ping reply line
     */
    private void updateProgress(String line) {
        Log.i(TAG, new Object[] { line });
        int nIndex = line.indexOf("icmp_seq");
        String icmpInfo = "";
        if (nIndex != -1) {
            try {
                // For "... icmp_seq=3 ttl=57 time=12.3 ms" the split gives "time=12.3", which
                // reports 12.3; "ms" has no "=" and is skipped.
                icmpInfo = line.substring(nIndex, line.length());
                String NVPairs[] = icmpInfo.split(" ");
                for (String NVPair : NVPairs) {
                    if (NVPair != null) {
                        String tokens[] = NVPair.split("=");
                        if (tokens.length == 2) {
                            String key = tokens[0];
                            String value = tokens[1];

                            if (key.compareToIgnoreCase("time") == 0) {
                                // A non-numeric time throws NumberFormatException, which is logged
                                // and ends parsing of this line.
                                mCallbackInterface.onLatencyProgress(Float.valueOf(value));
                            }
                        }
                    }
                }
            } catch (IndexOutOfBoundsException e) {
                Log.e(TAG, new Object[] { "IndexOutOfBoundsException:", e.getMessage() });
                Log.i(TAG, new Object[] { icmpInfo });
            } catch (NumberFormatException e) {
                Log.e(TAG, new Object[] { "NumberFormatException:", e.getMessage() });
            }
        }
    }

    @Override
    protected void onPostExecute(ConnectionQualityResult result) {
        // A null result from a cancelled run produces no callback.
        if (mCallbackInterface != null && result != null) {
            mCallbackInterface.onLatencyTestComplete(result.getServer(), result.getPingOutput(), result.getStatus());
        }
        super.onPostExecute(result);
    }
}
