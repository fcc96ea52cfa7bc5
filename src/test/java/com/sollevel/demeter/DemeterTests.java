package com.sollevel.demeter;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.ScanResult;

import com.fendatro.smartconnect.SolleVel;
import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.analytics.ClientTracker;
import com.sollevel.analytics.CoreTrackerService;
import com.sollevel.conn.BaseNetwork;
import com.sollevel.conn.ConnectFlow;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMConnectionEvent;
import com.sollevel.events.OMDemeterPerceptronEvent;
import com.sollevel.networksvc.NetworkService;
import com.sollevel.receiver.OMEventReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowScanResult;

/** What the Demeter tests share: starting analytics, scans, and uploading until a record arrives. */
public final class DemeterTests {
    private final Context mContext;
    private final Semaphore mPerceptron = new Semaphore(0);

    /** Starts analytics as SolleVel.initialize does (once), and follows the perceptron's decisions. */
    public DemeterTests(Context context) {
        mContext = context;
        CoreTrackerService.getInstance().initialize(context, new ClientTracker(context, false));
        EventCenter.getInstance().subscribe(OMDemeterPerceptronEvent.class, new OMEventReceiver<OMDemeterPerceptronEvent>() {
            @Override
            public void onEvent(OMDemeterPerceptronEvent event) {
                mPerceptron.release();
            }
        });
    }

    /** A completed scan of these networks, once the perceptron decided on it. */
    void scan(String... ssids) throws InterruptedException {
        List<ScanResult> results = new ArrayList<>();
        for (int i = 0; i < ssids.length; i++)
            results.add(ShadowScanResult.newInstance(ssids[i], "00:11:22:33:44:5" + i, "[ESS]", -50, 2412));
        NetworkService.getInstance(mContext).updateScanResults(results);
        assertTrue(mPerceptron.tryAcquire(10, TimeUnit.SECONDS));
    }

    /** The SDK started as a host starts it, with a key of its own, and a user's connection to an open network. */
    static ConnectFlow hostConnection(Context context, String amIOnUrl) throws Exception {
        SolleVel.initialize("host-key", context);
        ConnectFlow flow = new ConnectFlow(amIOnUrl).attach();
        flow.connectOpen("Lounge");
        return flow;
    }

    /** A connection status, as ConnectionManagerSM broadcasts it for a user's connection. */
    static void connection(EnumConnectionStatus status, BaseNetwork network, OMAccumulator acc) {
        EventCenter.getInstance().broadcast(new OMConnectionEvent(status, network, EnumConnectionMode.USER_CONN, 0, acc, "s-1", null));
    }

    /** Uploads the queue to the collector until a record of that type arrived; its JSON. */
    public JSONObject upload(DemeterCollectorStub collector, String recType) throws Exception {
        for (int i = 0; i < 500; i++) {
            for (String[] record : collector.getRecords())
                if (record[0].equals(recType))
                    return new JSONObject(record[1]).getJSONObject(recType);
            new DemeterUploader(mContext).uploadRecords("Demeter", "Queued/Records");
            Thread.sleep(20);
        }
        throw new AssertionError("no " + recType + " record");
    }
}
