package com.sollevel.conn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;

import com.fendatro.smartconnect.connection.SMCStatusCode;
import com.fendatro.smartconnect.connection.SMCWiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.data.UserPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import amion.AmIOnServer;

@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerSMTest extends AmIOnServerTest
{
	@Test
	public void scanConnectToOpenNetworkThenDisconnect() throws Exception
	{
		mServer = new AmIOnServer(0);
		ConnectFlow flow = new ConnectFlow(mServer.url("/generate_204")).startAsHost();
		Application ctx = flow.ctx;
		// a stored domain without a user name
		UserPref.getInstance(ctx).setCredentials("", "", "corp.example", true);
		// a scan finds the network; the caller gets it in the network list
		SMCWiFiNetwork network = flow.scan("CafeWifi", "[ESS]");
		assertEquals("CafeWifi", network.getSsid());

		assertTrue(flow.smc.connect(network));
		flow.waitFor(EnumConnectionStatus.CONNECTING);
		// the Wi-Fi layer asked the OS to join the network; the link comes up, am-I-on answers
		WifiConfiguration config = flow.joined();
		assertEquals("\"CafeWifi\"", config.SSID);
		flow.linkUp("CafeWifi", config.networkId);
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

		// the OS joins a network on its own; the connection manager follows it to connected
		flow.statuses.clear();
		flow.linkUp("HomeNet", 7);
		flow.waitFor(EnumConnectionStatus.CONNECTED);
		assertEquals(EnumConnectionMode.OS_CONN, cm.getConnectMode());

		// back in idle, the attempt's connection record is written out
		String record = new String(Files.readAllBytes(new File(ctx.getFilesDir(), "connection_records.json").toPath()));
		assertTrue(record, record.contains("\"Mode\":\"USER_CONN\"") && record.contains("\"connectReason\":\"user\"")
				&& record.contains("\"ssid\":\"CafeWifi\"") && record.contains("\"DisconnectEndTime\""));
		// with no user name the record's user is the client id, not the bare domain
		assertTrue(record, record.contains("\"userId\":\"cid-") && !record.contains("\"userId\":\"@"));
	}
}
