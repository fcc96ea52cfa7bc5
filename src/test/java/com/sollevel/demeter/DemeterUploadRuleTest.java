package com.sollevel.demeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.data.ApplicationPrefs;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DemeterUploadRuleTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final File mQueue = new File(mContext.getDir("Demeter", Context.MODE_PRIVATE), "Queued/Records");

    private void connect(WiFiNetwork network) {
        DemeterTests.connection(EnumConnectionStatus.LINK_CONNECTING, network, null);
        DemeterTests.connection(EnumConnectionStatus.CONNECTED, network, null);
    }

    private int queued(int atLeast) throws InterruptedException {
        File[] files = mQueue.listFiles();
        for (int i = 0; i < 500 && (files == null || files.length < atLeast); i++) {
            Thread.sleep(20);
            files = mQueue.listFiles();
        }
        return files == null ? 0 : files.length;
    }

    /** Within an hour of the last upload only an activated client uploads again. */
    @Test
    public void uploadsHourlyUnlessActivated() throws Exception {
        new DemeterTests(mContext);
        ApplicationPrefs.getInstance(mContext).setLastDemeterUploadTime(System.currentTimeMillis());
        WiFiNetwork cafe = new WiFiNetwork();
        cafe.mSsid = "Cafe";
        DemeterCollectorStub collector = new DemeterCollectorStub();
        try {
            connect(cafe);
            DemeterTests.connection(EnumConnectionStatus.DISCONNECTED, cafe, null);
            assertEquals(2, queued(2));
            Thread.sleep(500);
            assertTrue(collector.getRecords().isEmpty());

            mContext.getSharedPreferences("ApplicationPrefs", Context.MODE_PRIVATE).edit().putInt("app_activated_state", 2).commit();
            connect(cafe);
            for (int i = 0; i < 500 && collector.getRecords().size() < 3; i++)
                Thread.sleep(20);
            assertEquals(3, collector.getRecords().size());
        } finally {
            collector.stop();
        }
    }
}
