package com.sollevel.demeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.sollevel.util.ZipUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DemeterUploaderTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private DemeterCollectorStub mCollector;

    @Before
    public void startCollector() throws Exception {
        mCollector = new DemeterCollectorStub();
    }

    @After
    public void stopCollector() {
        mCollector.stop();
    }

    private File queue(String name, String data) throws Exception {
        File dir = new File(mContext.getDir("Demeter", Context.MODE_PRIVATE), "Queued/Records");
        dir.mkdirs();
        File file = new File(dir, name);
        try (Writer out = new FileWriter(file)) {
            out.write("<demeterRecord>\n<recType>inactive</recType>\n<data>" + data + "</data>\n</demeterRecord>");
        }
        return file;
    }

    /** J8: queued records reach the collector and leave the queue; a refused one stays queued. */
    @Test
    public void uploadsQueuedRecordsAndKeepsRefusedOnes() throws Exception {
        File good = queue("demeter_inactive_1.xml",
                Base64.encodeToString(ZipUtil.compress("{\"inactive\":{\"dv\":{}}}"), Base64.NO_WRAP));
        File bad = queue("demeter_inactive_2.xml", "not base64 !");

        new DemeterUploader(mContext).uploadRecords("Demeter", "Queued/Records");

        List<String[]> received = mCollector.getRecords();
        assertEquals(1, received.size());
        assertEquals("inactive", received.get(0)[0]);
        assertEquals("{\"inactive\":{\"dv\":{}}}", received.get(0)[1]);
        assertFalse(good.exists());
        assertTrue(bad.exists());
    }
}
