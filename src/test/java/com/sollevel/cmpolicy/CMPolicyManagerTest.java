package com.sollevel.cmpolicy;

import static org.junit.Assert.assertArrayEquals;
import static com.sollevel.conn.wlan.TestNetworks.network;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.data.TestProfile;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMConnectionProgressEvent;
import com.sollevel.events.OMEvent;
import com.sollevel.events.OMPolicyLoadedEvent;
import com.sollevel.events.OMPreConnectEvent;
import com.sollevel.events.OMProceedConnectEvent;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.uicallbacks.ICMPolicyAlertCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CMPolicyManagerTest {

    private static final String POLICY = "<CMPolicy id=\"CMP\" delimiter=\"_\" version=\"3\">\n"
            + "  <Timeout type=\"AM_I_ON\" ssid=\"*\" seconds=\"15\"/>\n"
            + "  <Timeout type=\"AM_I_ON\" ssid=\"CafeNet\" seconds=\"40\"/>\n"
            + "  <Timeout type=\"WIFI_SESSION\" seconds=\"60\"/>\n"
            + "  <AutoRedirect type=\"AM_I_ON\" ssid=\"CafeNet\" enabled=\"true\"/>\n"
            + "  <TLS ssid=\"*\" protocols=\"TLSv1.2, TLSv1.3\"/>\n"
            + "  <SslError ssid=\"CafeNet\" type=\"UNTRUSTED\" ignore=\"true\"/>\n"
            + "  <Inflight ssid=\"SkyNet\" serviceStatusUrl=\"http://inflight.example/status\"/>\n"
            + "  <LoginError ssid=\"*\" codes=\"17100,17505\"/>\n"
            + "  <Roaming ssid=\"RoamNet\"/>\n"
            + "  <ProbeConfig><ExcludeModels><Manufacturers>\n"
            + "    <Manufacturer name=\"Acme\" excludeAll=\"true\"/>\n"
            + "  </Manufacturers></ExcludeModels></ProbeConfig>\n"
            + "</CMPolicy>\n";

    private final List<OMEvent> mEvents = new ArrayList<>();
    private final OMEventReceiver<OMEvent> mRecorder = new OMEventReceiver<OMEvent>() {
        @Override
        public void onEvent(OMEvent event) {
            mEvents.add(event);
        }
    };

    @Before
    public void freshManager() throws Exception {
        // one manager a process: each test starts as the app does
        Field instance = CMPolicyManager.class.getDeclaredField("sCMPolicyManager");
        instance.setAccessible(true);
        if (instance.get(null) != null)
            ((CMPolicyManager) instance.get(null)).unRegisterListener();
        instance.set(null, null);
    }

    private CMPolicyManager initialize(Context ctx, final boolean appHandlesConnect) {
        EventCenter.getInstance().subscribe(OMPolicyLoadedEvent.class, mRecorder);
        EventCenter.getInstance().subscribe(OMProceedConnectEvent.class, mRecorder);
        CMPolicyManager manager = CMPolicyManager.getInstance();
        manager.initialize(ctx, new ICMPolicyAlertCallback() {
            @Override
            public boolean handlePreConnectEvent(WiFiNetwork network) {
                return appHandlesConnect;
            }

            @Override
            public void showRoamingAlert(WiFiNetwork network, EnumConnectionMode mode, RoamingAlertPolicy.IProceedConnectionCallback proceed) {
                // left unanswered
            }
        });
        return manager;
    }

    private CMPolicyManager initializeWithGlobalPolicy(Context ctx) throws IOException {
        TestProfile.write(ctx, "client.properties", "policy.files=GlobalCMPolicy.XML\n");
        TestProfile.write(ctx, "GlobalCMPolicy.XML", POLICY);
        return initialize(ctx, false);
    }

    /** The policy file is loaded and answers the connection manager's questions. */
    @Test
    public void loadsThePolicyFileAndAnswersPerNetwork() throws IOException {
        Application ctx = RuntimeEnvironment.getApplication();
        CMPolicyManager manager = initializeWithGlobalPolicy(ctx);

        assertTrue(mEvents.get(0) instanceof OMPolicyLoadedEvent);
        assertEquals("&policyid=CMP_3", manager.getPolicyIds());
        assertEquals(40, manager.getTimeout("CafeNet", TimeoutPolicy.Type.AM_I_ON).getSeconds());
        assertEquals(15, manager.getTimeout("Airport", TimeoutPolicy.Type.AM_I_ON).getSeconds());
        assertNull(manager.getTimeout("Airport", TimeoutPolicy.Type.LOGIN));
        assertTrue(manager.isAutoRedirectEnabled("CafeNet", AutoRedirectPolicy.Type.AM_I_ON));
        assertFalse(manager.isAutoRedirectEnabled("Airport", AutoRedirectPolicy.Type.AM_I_ON));
        assertArrayEquals(new String[] {"TLSv1.2", "TLSv1.3"}, manager.getTLSProtocols("Airport"));
        assertTrue(manager.isIgnoreSslError("CafeNet", SslErrorPolicy.Type.UNTRUSTED));
        assertFalse(manager.isIgnoreSslError("CafeNet", SslErrorPolicy.Type.EXPIRED));
        assertEquals("http://inflight.example/status", manager.getUrlMap("SkyNet").getServiceStatusUrl());
        assertNull(manager.getUrlMap("CafeNet"));
        assertTrue(manager.isAmIonRequired("Airport", 17505));
        assertFalse(manager.isAmIonRequired("Airport", 17103));
        assertTrue(manager.isRoaming(network("RoamNet", null)));
        assertEquals("Acme", manager.getProbeExcludedManufacturers().get(0).getName());

        // a connect request goes ahead, unless the network roams (its alert is not answered)
        WiFiNetwork cafe = network("CafeNet", null);
        EventCenter.getInstance().broadcast(new OMPreConnectEvent(cafe, EnumConnectionMode.USER_CONN));
        EventCenter.getInstance().broadcast(new OMPreConnectEvent(network("RoamNet", null), EnumConnectionMode.USER_CONN));
        assertEquals(2, mEvents.size());
        assertSame(cafe, ((OMProceedConnectEvent) mEvents.get(1)).getWifiNetwork());
        EventCenter.getInstance().unsubscribe(mRecorder);
    }

    /** A GIS session is timed from CONNECTED and its control stops with DISCONNECTED. */
    @Test
    public void wifiSessionLimitRunsFromConnectedToDisconnected() throws IOException {
        Application ctx = RuntimeEnvironment.getApplication();
        CMPolicyManager manager = initializeWithGlobalPolicy(ctx);
        final List<String> sessionExtras = new ArrayList<>();
        LocalBroadcastManager.getInstance(ctx).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sessionExtras.add(intent.getStringExtra("com.iPass.OpenMobile.SESSION_LIMIT_EVENT"));
            }
        }, new IntentFilter("com.iPass.OpenMobile.intent.Session"));
        WifiSessionLimit limit = manager.getWIFISessionLimit();

        EventCenter.getInstance().broadcast(new OMConnectionProgressEvent(EnumConnectionStatus.CONNECTED,
                network("Hotel", "DS"), EnumConnectionMode.USER_CONN, 0, null, null, null));
        assertFalse(limit.isSessionControlRunning());
        EventCenter.getInstance().broadcast(new OMConnectionProgressEvent(EnumConnectionStatus.CONNECTED,
                network("CafeNet", "GIS"), EnumConnectionMode.USER_CONN, 0, null, null, null));
        assertTrue(limit.isSessionControlRunning());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertFalse(limit.isSessionControlRunning());

        EventCenter.getInstance().broadcast(new OMConnectionProgressEvent(EnumConnectionStatus.CONNECTED,
                network("CafeNet", "GIS"), EnumConnectionMode.USER_CONN, 0, null, null, null));
        EventCenter.getInstance().broadcast(new OMConnectionProgressEvent(EnumConnectionStatus.DISCONNECTED,
                network("CafeNet", "GIS"), EnumConnectionMode.USER_CONN, 0, null, null, null));
        assertFalse(limit.isSessionControlRunning());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[disconnect]", sessionExtras.toString());
        EventCenter.getInstance().unsubscribe(mRecorder);
    }

    /** A broken policy file is skipped, a removed one drops out on reinit, and the app may take a connect over. */
    @Test
    public void brokenAndRemovedPolicyFilesAndAppHandledConnects() throws IOException {
        Application ctx = RuntimeEnvironment.getApplication();
        TestProfile.write(ctx, "client.properties", "policy.files=Broken.XML, GlobalCMPolicy.XML, Extra.XML\n");
        TestProfile.write(ctx, "Broken.XML", "<CMPolicy id=\"B\" delimiter=\"_\" version=\"1\"><Timeout type=");
        TestProfile.write(ctx, "GlobalCMPolicy.XML", POLICY);
        TestProfile.write(ctx, "Extra.XML", "<CMPolicy id=\"X\" delimiter=\"-\" version=\"2\">"
                + "<Timeout type=\"LOGIN\" ssid=\"Airport\" seconds=\"9\"/>"
                + "<SslError ssid=\"Airport\" type=\"EXPIRED\" ignore=\"true\"/></CMPolicy>");
        CMPolicyManager manager = initialize(ctx, true);
        assertTrue(manager.getPolicyIds().contains("&policyid=X-2"));
        assertTrue(manager.getPolicyIds().contains("&policyid=CMP_3"));
        assertEquals(9, manager.getTimeout("Airport", TimeoutPolicy.Type.LOGIN).getSeconds());
        assertEquals(15, manager.getTimeout("Airport", TimeoutPolicy.Type.AM_I_ON).getSeconds());
        assertTrue(manager.isIgnoreSslError("Airport", SslErrorPolicy.Type.EXPIRED));

        EventCenter.getInstance().broadcast(new OMPreConnectEvent(network("CafeNet", null), EnumConnectionMode.USER_CONN));
        assertEquals(1, mEvents.size());

        TestProfile.write(ctx, "Extra.XML", "").delete();
        manager.reinit();
        assertEquals("&policyid=CMP_3", manager.getPolicyIds().replace("&policyid=B_1", ""));
        assertNull(manager.getTimeout("Airport", TimeoutPolicy.Type.LOGIN));
        assertFalse(manager.isIgnoreSslError("Airport", SslErrorPolicy.Type.EXPIRED));
        EventCenter.getInstance().unsubscribe(mRecorder);
    }
}
