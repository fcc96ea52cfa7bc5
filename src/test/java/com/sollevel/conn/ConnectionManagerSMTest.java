package com.sollevel.conn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.fendatro.smartconnect.connection.SMCConnectionManager;
import com.fendatro.smartconnect.connection.SMCNetworkList;
import com.fendatro.smartconnect.connection.SMCStatusCode;
import com.fendatro.smartconnect.connection.SMCWiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumConnectionStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import amion.AmIOnServer;

@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerSMTest extends AmIOnServerTest
{
	@Test
	public void scanConnectToOpenNetworkThenDisconnect() throws Exception
	{
		mServer = new AmIOnServer(0);
		ConnectFlow flow = new ConnectFlow(mServer.url("/generate_204"));
		Application ctx = flow.ctx;
		final List<SMCNetworkList> lists = Collections.synchronizedList(new ArrayList<SMCNetworkList>());
		flow.smc.setAvailableNetworksListener(new SMCConnectionManager.ISMCNetworksListener()
		{
			@Override
			public void onNetworksAvailable(SMCNetworkList list, int updateType)
			{
				lists.add(list);
			}
		});

		// a scan finds the network; the caller gets it in the network list
		ScanResult scan = new ScanResult();
		scan.SSID = "CafeWifi";
		scan.BSSID = "00:11:22:33:44:55";
		scan.capabilities = "[ESS]";
		scan.level = -50;
		shadowOf(flow.wm).setScanResults(Collections.singletonList(scan));
		ctx.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		for (int i = 0; i < 300 && lists.isEmpty(); i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		SMCWiFiNetwork network = lists.get(0).getNetworkList().get(0);
		assertEquals("CafeWifi", network.getSsid());

		assertTrue(flow.smc.connect(network));
		flow.waitFor(EnumConnectionStatus.CONNECTING);
		// the Wi-Fi layer asked the OS to join the network; the link comes up, am-I-on answers
		WifiConfiguration config = flow.linkUp("CafeWifi");
		assertEquals("\"CafeWifi\"", config.SSID);
		assertEquals(config.networkId, (int) shadowOf(flow.wm).getLastEnabledNetwork().first);
		flow.waitFor(EnumConnectionStatus.CONNECTED);
		ConnectionManagerSM cm = flow.cm;
		assertTrue(cm.isWifiConnected());
		assertEquals(EnumConnectionMode.USER_CONN, cm.getConnectMode());
		flow.waitForState(SMCStatusCode.ConnectionStatusCode.CONNECTED);

		// disconnect: an open network logs out by dropping its configuration
		assertTrue(flow.smc.disconnect(network));
		flow.waitFor(EnumConnectionStatus.DISCONNECTING);
		assertTrue(flow.wm.getConfiguredNetworks().isEmpty());
		flow.linkState(NetworkInfo.DetailedState.DISCONNECTED);
		flow.waitFor(EnumConnectionStatus.DISCONNECTED);
		for (int i = 0; i < 300 && !cm.isIdle(); i++)
			Thread.sleep(10);
		assertTrue(cm.isIdle());

		// J16: back in idle, the attempt's connection record is written out
		String record = new String(Files.readAllBytes(new File(ctx.getFilesDir(), "connection_records.json").toPath()));
		assertTrue(record, record.contains("\"Mode\":\"USER_CONN\"") && record.contains("\"connectReason\":\"user\"")
				&& record.contains("\"ssid\":\"CafeWifi\"") && record.contains("\"DisconnectEndTime\""));
	}
}
