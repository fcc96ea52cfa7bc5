package com.sollevel.themis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import com.sollevel.cmpolicy.CMPolicyManager;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.data.Config;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMThemisProbeDoneEvent;
import com.sollevel.themis.db.CacheManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

/**
 * Themis probing is on unless the configuration or the probe policy (GlobalCMPolicy.XML of the
 * profile) turns it off for this device; probed networks go to the cache's probe table.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemisProbePolicyTest {

    private Context mContext;
    private ThemisHandler mHandler;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        Config.getInstance(mContext);
        mHandler = new ThemisHandler(mContext);
    }

    @After
    public void tearDown() {
        mHandler.uninitialize();
    }

    private void writePolicy(String manufacturers) throws Exception {
        File file = new File(Config.getProfilePath(), "GlobalCMPolicy.XML");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("<CMPolicy><ProbeConfig><ExcludeModels><Manufacturers>" + manufacturers
                + "</Manufacturers></ExcludeModels></ProbeConfig></CMPolicy>").getBytes(StandardCharsets.UTF_8));
    }

    /** Reports a successful probe of the network; the probe manager, if there is one, keeps it. */
    private List<String> probed(String ssid) {
        WiFiNetwork network = new WiFiNetwork();
        network.mSsid = ssid;
        network.setBssid("00:23:6f:28:7d:21");
        OMThemisProbeDoneEvent event = new OMThemisProbeDoneEvent(network, null, null);
        event.setCompletionType(OMThemisProbeDoneEvent.ProbeCompletionType.SUCCESSFUL);
        EventCenter.getInstance().broadcast(event);
        CacheManager cache = new CacheManager(mContext, mHandler);
        List<String> keys = cache.getCachedSsids();
        cache.unregisterCacheMaintenanceReceiver(mContext);
        return keys;
    }

    @Test
    public void probingFollowsTheProbePolicy() throws Exception {
        writePolicy("<Manufacturer name=\"" + Build.MANUFACTURER.toUpperCase() + "\" excludeAll=\"true\"/>");
        CMPolicyManager.getInstance().initialize(mContext, null);
        assertTrue(probed("Excluded").isEmpty());

        writePolicy("<Manufacturer name=\"" + Build.MANUFACTURER + "\" excludeAll=\"false\"><Models>"
                + "<Model name=\"" + Build.MODEL + "\" maxOSVersion=\"" + (Build.VERSION.SDK_INT - 1) + "\"/>"
                + "</Models></Manufacturer>");
        CMPolicyManager.getInstance().reinit();
        assertEquals(Collections.singletonList("Allowed-00236f287d21"), probed("Allowed"));

        writePolicy("<Manufacturer name=\"" + Build.MANUFACTURER + "\" excludeAll=\"false\"><Models>"
                + "<Model name=\"" + Build.MODEL + "\" minOSVersion=\"21\" maxOSVersion=\"" + Build.VERSION.SDK_INT + "\"/>"
                + "</Models></Manufacturer>");
        CMPolicyManager.getInstance().reinit();
        assertEquals(Collections.singletonList("Allowed-00236f287d21"), probed("ExcludedAgain"));
    }

    @Test
    public void probingStaysOffWhenTheConfigurationDisallowsIt() throws Exception {
        mContext.getSharedPreferences("ApplicationPrefs", Context.MODE_PRIVATE).edit()
                .putBoolean("allow_themis_probe", false).commit();
        mHandler.uninitialize();
        mHandler = new ThemisHandler(mContext);
        writePolicy("");
        CMPolicyManager.getInstance().initialize(mContext, null);
        assertTrue(probed("NotAllowed").isEmpty());
    }
}
