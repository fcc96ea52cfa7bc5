package com.sollevel.demeter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;


import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DemeterLocaleTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final Locale mLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(mLocale);
    }

    /** After the device language changes, the records' device part carries the new one. */
    @Test
    public void languageChangeReachesDeviceRecord() throws Exception {
        DemeterTests tests = new DemeterTests(mContext);
        Locale.setDefault(Locale.FRANCE);
        mContext.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        tests.scan("Cafe");
        tests.scan("Airport");

        DemeterCollectorStub collector = new DemeterCollectorStub();
        try {
            assertEquals("fr_FR", tests.upload(collector, "inactive").getJSONObject("dv").getString("lang"));
        } finally {
            collector.stop();
        }
    }
}
