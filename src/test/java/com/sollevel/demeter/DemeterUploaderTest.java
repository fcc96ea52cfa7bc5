package com.sollevel.demeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sollevel.demeter.record.DeviceRecord;
import com.sollevel.demeter.record.InActiveRecord;
import com.sollevel.demeter.record.RecordFactory;
import com.sollevel.demeter.record.RecordType;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DemeterUploaderTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final File mQueue = new File(mContext.getDir("Demeter", Context.MODE_PRIVATE), "Queued/Records");
    private DemeterCollectorStub mCollector;

    @Before
    public void startCollector() throws Exception {
        mCollector = new DemeterCollectorStub();
    }

    @After
    public void stopCollector() {
        mCollector.stop();
    }

    private static String inactivePayload() {
        DeviceRecord device = ((DeviceRecord.Builder) RecordFactory.createBuilder(RecordType.DEVICE)).addOS("Android").build();
        return ((InActiveRecord.Builder) RecordFactory.createBuilder(RecordType.INACTIVE)).addDeviceRecord(device)
                .build().toEncoded("inactive");
    }

    /** A record becomes one queued file carrying its type, attributes and payload. */
    @Test
    public void recorderQueuesRecordFile() throws Exception {
        mContext.getSharedPreferences("ApplicationPrefs", Context.MODE_PRIVATE).edit().putInt("app_activated_state", 3).commit();

        new DemeterRecorder(true, mContext).createRecordFile(mContext, "inactive", inactivePayload(), "sess-1");

        File[] queued = mQueue.listFiles();
        assertEquals(1, queued.length);
        String xml = new String(Files.readAllBytes(queued[0].toPath()), "UTF-8");
        assertTrue(xml, xml.contains("<recType>inactive</recType>"));
        assertTrue(xml, xml.contains("<testMode>true</testMode>"));
        assertTrue(xml, xml.contains("<extAttr3>sess-1</extAttr3>"));
        assertTrue(xml, xml.contains("<extAttr4>suspended</extAttr4>"));
    }

    /** Queued records reach the collector and leave the queue; a refused one stays queued. */
    @Test
    public void uploadsQueuedRecordsAndKeepsRefusedOnes() throws Exception {
        new DemeterRecorder(false, mContext).createRecordFile(mContext, "inactive", inactivePayload(), null);
        File bad = new File(mQueue, "demeter_inactive_0.xml");
        try (Writer out = new FileWriter(bad)) {
            out.write("<demeterRecord>\n<recType>inactive</recType>\n<data>not base64 !</data>\n</demeterRecord>");
        }

        new DemeterUploader(mContext).uploadRecords("Demeter", "Queued/Records");

        List<String[]> received = mCollector.getRecords();
        assertEquals(1, received.size());
        assertEquals("inactive", received.get(0)[0]);
        assertEquals("Android", new JSONObject(received.get(0)[1]).getJSONObject("inactive").getJSONObject("dv").getString("os"));
        assertEquals(1, mQueue.listFiles().length);
        assertTrue(bad.exists());
    }
}
