package com.sollevel.demeter.usage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.sollevel.demeter.record.CellUsageRecord;
import com.sollevel.demeter.record.NetworkRecord;
import com.sollevel.demeter.record.RecordFactory;
import com.sollevel.demeter.record.RecordType;
import com.sollevel.demeter.record.SessionRecord;
import com.sollevel.demeter.record.SpeedRecord;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DemeterUsagePrefsTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    private static CellUsageRecord cell(long rx) {
        CellUsageRecord.Builder builder = (CellUsageRecord.Builder) RecordFactory.createBuilder(RecordType.CELL_USAGE_RECORD);
        builder.setReceivedBytes(rx).setTransferredBytes(rx / 2).setCarrier("Carrier").setRadioTech("LTE");
        return builder.build();
    }

    /** The session snapshot kept in prefs survives a restart and comes back with the stored cell usage. */
    @Test
    public void sessionSnapshotComesBackWithCellUsage() throws Exception {
        NetworkRecord net = ((NetworkRecord.Builder) RecordFactory.createBuilder(RecordType.NETWORK)).addSSID("Cafe").build();
        SessionRecord.Builder builder = (SessionRecord.Builder) RecordFactory.createBuilder(RecordType.SESSION);
        builder.addNetworkRecord(net).addBaseSessionId("bs-1").addCellUsageRecord(Arrays.asList(cell(10)));
        builder.addStartTimeStamp(1000);
        SpeedRecord.Builder speed = (SpeedRecord.Builder) RecordFactory.createBuilder(RecordType.SPEED_TEST);
        speed.addMedia("Wi-Fi").addLatency(20).addTestType(1)
                .addUploadDataBytes(5L * 1048576).addDownloadDataBytes(12L * 1048576 + 524288);
        builder.addSpeedRecords(Arrays.asList(speed.build()));
        DemeterUsagePrefs.updateSessionRecord(mContext, builder.build());

        List<CellUsageRecord> stored = Arrays.asList(cell(40), cell(60));
        JSONObject json = DemeterUsagePrefs.getSessionRecord(mContext, stored).getJSONObject();

        assertEquals("bs-1", json.getString("bsid"));
        assertEquals(1000, json.getLong("st"));
        assertEquals("Cafe", json.getJSONObject("net").getString("s"));
        assertEquals(60, json.getJSONObject("usg").getJSONArray("cellusg").getJSONObject(1).getLong("rxb"));
        // the speed test sizes, stored in megabytes, come back unchanged
        JSONObject spd = json.getJSONArray("spds").getJSONObject(0);
        assertEquals(5.0, spd.getDouble("ups"), 1e-6);
        assertEquals(12.5, spd.getDouble("dss"), 1e-6);

        DemeterUsagePrefs.clearPendingSessionRecord(mContext);
        assertNull(DemeterUsagePrefs.getSessionRecord(mContext, stored));
    }

    /** Cell usage records accumulate in prefs until cleared. */
    @Test
    public void cellUsageRecordsAccumulate() {
        DemeterUsagePrefs.addCellUsageRecord(mContext, cell(10));
        DemeterUsagePrefs.addCellUsageRecord(mContext, cell(20));
        DemeterUsagePrefs.addCurrentCellUsageRecord(mContext, cell(30));

        List<CellUsageRecord> records = DemeterUsagePrefs.getCellUsageRecords(mContext);
        assertEquals(2, records.size());
        assertEquals(20, records.get(1).getJSONObject().optLong("rxb"));
        assertEquals("LTE", DemeterUsagePrefs.getCurrentCellRecord(mContext).getJSONObject().optString("rt"));

        DemeterUsagePrefs.clearCellUsageRecords(mContext);
        DemeterUsagePrefs.clearCurrentCellRecord(mContext);
        assertNull(DemeterUsagePrefs.getCurrentCellRecord(mContext));
    }
}
