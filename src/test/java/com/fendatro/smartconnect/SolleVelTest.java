package com.fendatro.smartconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.wifi.WifiManager;
import android.os.Looper;

import com.fendatro.smartconnect.connection.ISMCConnectionManager;
import com.fendatro.smartconnect.connection.SMCConnectionManager;
import com.fendatro.smartconnect.connection.SMCStatusCode;
import com.fendatro.smartconnect.connection.SMCWiFiNetwork;
import com.sollevel.conn.ConnectFlow;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.data.ApplicationPrefs;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.wifi.OMWiFiStateChangeEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import amion.AmIOnServer;

/**
 * The host starts the SDK, turns auto-connect on, suspends and resumes it and
 * connects through it; the logs can be extracted.
 */
@RunWith(RobolectricTestRunner.class)
public class SolleVelTest
{
	private AmIOnServer mServer;

	@After
	public void stopServer()
	{
		if (mServer != null)
			mServer.stop();
	}

	@Test
	public void startedSdkConnectsAndExtractsItsLogs() throws Exception
	{
		mServer = new AmIOnServer(0);
		ConnectFlow flow = new ConnectFlow(mServer.url("/generate_204"));
		SolleVel.initialize("test-sdk-key", flow.ctx);
		flow.attach();
		ISMCConnectionManager connections = SolleVel.getConnectionManager();
		assertTrue(connections.enableAutoConnect(false));
		assertFalse(connections.isAutoConnectEnabled());
		assertTrue(connections.enableAutoConnect(true));
		assertTrue(connections.isAutoConnectEnabled());

		SMCWiFiNetwork network = flow.scan("CafeWifi", "[ESS]");

		// a suspended SDK makes no connection; resumed, it does
		ApplicationPrefs.getInstance(flow.ctx).setActivatedState(2);
		SolleVel.suspend();
		assertTrue(SolleVel.isSuspended());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(connections.connect(network));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(flow.statuses.toString(), flow.statuses.isEmpty());
		SolleVel.resume();
		assertFalse(SolleVel.isSuspended());
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(connections.connect(network));
		flow.waitFor(EnumConnectionStatus.CONNECTING);
		flow.linkUp("CafeWifi", flow.joined().networkId);
		flow.waitFor(EnumConnectionStatus.CONNECTED);
		flow.waitForState(SMCStatusCode.ConnectionStatusCode.CONNECTED);

		SolleVel.extractLogs();
		File[] logs = new File(flow.ctx.getExternalFilesDir(null), "logs").listFiles();
		assertTrue(logs != null && logs.length > 0);

		// Two radio state changes reported before the callbacks run reach the listener in order.
		final List<Integer> wifiStates = new ArrayList<>();
		flow.smc.registerWifiStateListener(new SMCConnectionManager.ISMCWifiStateListener()
		{
			@Override
			public void onWiFiRadioStateChanged(int wifiRadioState)
			{
				wifiStates.add(wifiRadioState);
			}
		});
		EventCenter.getInstance().broadcast(new OMWiFiStateChangeEvent(WifiManager.WIFI_STATE_ENABLED, WifiManager.WIFI_STATE_DISABLING));
		EventCenter.getInstance().broadcast(new OMWiFiStateChangeEvent(WifiManager.WIFI_STATE_DISABLING, WifiManager.WIFI_STATE_DISABLED));
		shadowOf(flow.smc.getLooper()).idle();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(WifiManager.WIFI_STATE_DISABLING, WifiManager.WIFI_STATE_DISABLED), wifiStates);
	}
}
