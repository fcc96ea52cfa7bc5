package com.sollevel.demeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import amion.AmIOnServer;

@RunWith(RobolectricTestRunner.class)
public class DemeterConnectionTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    /** From a real connection: the active record carries what the link and the am-I-on test measured. */
    @Test
    public void userConnectionRecordsTheIpStackAndTheAmIOnTimes() throws Exception {
        AmIOnServer amIOn = new AmIOnServer(0);
        DemeterCollectorStub collector = new DemeterCollectorStub();
        try {
            DemeterTests.hostConnection(mContext, amIOn.url("/generate_204"));
            DemeterTests tests = new DemeterTests(mContext);

            JSONObject active = tests.upload(collector, "active");
            JSONObject assoc = active.getJSONObject("assoc");
            assertEquals("192.168.0.10", assoc.getJSONObject("ips").getString("ip"));
            assertEquals("192.168.0.1", assoc.getJSONObject("ips").getString("gw"));
            assertEquals("192.168.0.53", assoc.getJSONObject("ips").getJSONArray("dns").getString(0));
            assertTrue(assoc.getLong("et") >= assoc.getLong("st") && assoc.getLong("st") > 0);
            JSONObject amion = active.getJSONObject("amion");
            assertTrue(amion.getLong("st") >= assoc.getLong("et") && amion.getLong("et") >= amion.getLong("st"));
            assertEquals(204, amion.getJSONArray("atms").getJSONObject(0).getInt("sc"));
        } finally {
            collector.stop();
            amIOn.stop();
        }
    }
}
