package com.sollevel.demeter;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.accumulator.OMLeafAccumulator;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumAuthenticationMethod;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMThemisProbeDoneEvent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DemeterProbeTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    /** A successful Themis probe of a network gives an active record of source "probe". */
    @Test
    public void successfulProbeWritesActiveRecord() throws Exception {
        DemeterTests tests = new DemeterTests(mContext);
        WiFiNetwork hotel = new WiFiNetwork();
        hotel.mSsid = "Hotel";
        OMAccumulator acc = new OMAccumulator("connection");
        acc.addLeafAccumulator(new OMLeafAccumulator("ConnectionStartMillis", "1000"));
        acc.addLeafAccumulator(new OMLeafAccumulator("ConnectionEndTimeMillis", "3000"));
        OMThemisProbeDoneEvent probe = new OMThemisProbeDoneEvent(hotel, EnumAuthenticationMethod.GIS, acc, "s-9");
        probe.setCompletionType(OMThemisProbeDoneEvent.ProbeCompletionType.SUCCESSFUL);

        EventCenter.getInstance().broadcast(probe);

        DemeterCollectorStub collector = new DemeterCollectorStub();
        try {
            JSONObject active = tests.upload(collector, "active");
            assertEquals("probe", active.getJSONObject("start").getString("cs"));
            assertEquals("s-9", active.getJSONObject("start").getString("bsid"));
            assertEquals("captiveportal", active.getJSONObject("amion").getString("ct"));
            assertEquals(3000, active.getLong("et"));
        } finally {
            collector.stop();
        }
    }
}
