package com.sollevel.themis.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMProvisionEvent;
import com.sollevel.networksvc.NetworkService;
import com.sollevel.networksvc.OMNetwork;
import com.sollevel.themis.ThemisAPResponse;
import com.sollevel.themis.ThemisHandler;
import com.sollevel.themis.ThemisNetworksResponse;
import com.sollevel.update.ProvisionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Collections;

/**
 * The Themis response cache as ThemisHandler keeps it for the scanned networks.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

    private Context mContext;
    private ThemisHandler mHandler;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        mHandler = new ThemisHandler(mContext);
    }

    @After
    public void tearDown() {
        mHandler.uninitialize();
    }

    /** A network the registry knows, with its BSSID. */
    private WiFiNetwork scanned(String ssid, String bssid) {
        WiFiNetwork network = NetworkService.getInstance(mContext).getNetwork(ssid, "Open");
        network.setBssid(bssid);
        return network;
    }

    private static ThemisAPResponse rating(WiFiNetwork network, int... predictedSuccess) {
        ThemisAPResponse response = new ThemisAPResponse(ThemisAPResponse.Source.REST);
        response.mSSID = network.mSsid;
        response.mBSSIDList.add(network.mStrippedBssid);
        for (int ps : predictedSuccess) {
            ThemisNetworksResponse entry = new ThemisNetworksResponse();
            entry.mType = "hotspot";
            entry.setPredictedSuccess(ps);
            response.getThemisNetworksResponse().add(entry);
        }
        return response;
    }

    private OMNetwork omNetwork(String ssid) {
        return NetworkService.getInstance(mContext).getOMNetwork(ssid);
    }

    @Test
    public void storesAndReturnsResponsesUntilTheyExpire() {
        WiFiNetwork network = scanned("CacheCafe", "00:23:6f:28:7d:01");
        network.setThemisNetworksResponse(mContext, rating(network, 85));
        mHandler.updateCache(network, rating(network, 85));

        ThemisAPResponse cached = mHandler.getCachedResponse(omNetwork("CacheCafe"), false);
        assertEquals(ThemisAPResponse.Source.CACHE, cached.getSource());
        assertEquals("CacheCafe", cached.mSSID);
        assertEquals(Collections.singletonList("00236f287d01"), cached.mBSSIDList);
        assertEquals(85, cached.getThemisNetworksResponse().get(0).getPredictedSuccess());
        assertTrue(mHandler.isSsidInCache("CacheCafe"));

        // a new profile expires every cached response; it is still there when expiry is ignored
        EventCenter.getInstance().broadcast(new OMProvisionEvent(ProvisionManager.ProvisionOperationState.PROVISION_COMPLETED,
                ProvisionManager.ProvisionResult.SUCCESS, false, false));
        assertNull(mHandler.getCachedResponse(omNetwork("CacheCafe"), false));
        assertNotNull(mHandler.getCachedResponse(omNetwork("CacheCafe"), true));
    }

    @Test
    public void maintenanceDropsOnlyExpiredResponsesOfUnknownNetworks() {
        WiFiNetwork known = scanned("KnownCafe", "00:23:6f:28:7d:02");
        known.setThemisNetworksResponse(mContext, rating(known, 85));
        mHandler.updateCache(known, rating(known, 85));
        WiFiNetwork unknown = scanned("UnknownCafe", "00:23:6f:28:7d:03");
        unknown.setThemisNetworksResponse(mContext, rating(unknown));
        mHandler.updateCache(unknown, rating(unknown));
        assertFalse(mHandler.isSsidInCache("UnknownCafe"));

        mHandler.performCacheMaintenance();
        assertNotNull(mHandler.getCachedResponse(omNetwork("UnknownCafe"), false));

        EventCenter.getInstance().broadcast(new OMProvisionEvent(ProvisionManager.ProvisionOperationState.PROVISION_COMPLETED,
                ProvisionManager.ProvisionResult.SUCCESS, false, true));
        assertNotNull("a start-up provisioning keeps expiry", mHandler.getCachedResponse(omNetwork("UnknownCafe"), false));
        EventCenter.getInstance().broadcast(new OMProvisionEvent(ProvisionManager.ProvisionOperationState.PROVISION_COMPLETED,
                ProvisionManager.ProvisionResult.SUCCESS, false, false));
        mHandler.performCacheMaintenance();
        assertNull(mHandler.getCachedResponse(omNetwork("UnknownCafe"), true));
        assertNotNull(mHandler.getCachedResponse(omNetwork("KnownCafe"), true));
    }

    @Test
    public void theDailyAlarmRunsTheMaintenance() {
        WiFiNetwork unknown = scanned("AlarmCafe", "00:23:6f:28:7d:05");
        unknown.setThemisNetworksResponse(mContext, rating(unknown));
        mHandler.updateCache(unknown, rating(unknown));
        EventCenter.getInstance().broadcast(new OMProvisionEvent(ProvisionManager.ProvisionOperationState.PROVISION_COMPLETED,
                ProvisionManager.ProvisionResult.SUCCESS, false, false));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(mHandler.getCachedResponse(omNetwork("AlarmCafe"), true));
    }

    @Test
    public void responsesReadFromTheCacheAreNotWrittenBack() {
        WiFiNetwork network = scanned("ReadOnlyCafe", "00:23:6f:28:7d:04");
        ThemisAPResponse fromCache = rating(network, 85);
        ThemisAPResponse cached = ThemisAPResponse.parseJson(fromCache.getJsonString());
        cached.mSSID = network.mSsid;
        cached.mBSSIDList.add(network.mStrippedBssid);
        mHandler.updateCache(network, cached);
        assertNull(mHandler.getCachedResponse(omNetwork("ReadOnlyCafe"), true));
    }
}
