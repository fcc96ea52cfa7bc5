package com.sollevel.demeter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.location.LocationManager;
import android.net.NetworkInfo;

import com.sollevel.conn.ConnectFlow;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.osplugin.location.DeviceLocation;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import amion.AmIOnServer;

@RunWith(RobolectricTestRunner.class)
public class DemeterGeoTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    /** The fix that Demeter's location request (Wi-Fi got an address) brings is in the next active record. */
    @Test
    public void locationFixAfterAConnectionIsInTheNextActiveRecord() throws Exception {
        LocationManager manager = DeviceLocation.enable(RuntimeEnvironment.getApplication());
        AmIOnServer amIOn = new AmIOnServer(0);
        DemeterCollectorStub collector = new DemeterCollectorStub();
        try {
            ConnectFlow flow = DemeterTests.hostConnection(mContext, amIOn.url("/generate_204"));
            DemeterTests tests = new DemeterTests(mContext);
            DeviceLocation.fix(manager, 48.85, 2.35);
            flow.linkState(NetworkInfo.DetailedState.DISCONNECTED);
            flow.waitFor(EnumConnectionStatus.DISCONNECTED);
            tests.upload(collector, "session");

            flow.connectOpen("Lounge");
            JSONObject geo = null;
            for (int i = 0; i < 500 && geo == null; i++) {
                for (String[] record : collector.getRecords())
                    if (record[0].equals("active") && new JSONObject(record[1]).getJSONObject("active").has("gp"))
                        geo = new JSONObject(record[1]).getJSONObject("active").getJSONObject("gp");
                new DemeterUploader(mContext).uploadRecords("Demeter", "Queued/Records");
                Thread.sleep(20);
            }
            assertEquals(48.85, geo.getDouble("lt"), 1e-9);
        } finally {
            collector.stop();
            amIOn.stop();
        }
    }
}
