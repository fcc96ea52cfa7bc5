package com.sollevel.conn;

import static org.junit.Assert.assertEquals;

import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.data.IpassNwRecord;
import com.sollevel.networksvc.NetworkService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import amion.AmIOnServer;

/**
 * Auto-connect: a scan that finds a network of the directory starts a connection to it.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoConnectTest extends AmIOnServerTest
{
	@Test
	public void scanFindingADirectoryNetworkConnectsToIt() throws Exception
	{
		mServer = new AmIOnServer(0);
		ConnectFlow flow = new ConnectFlow(mServer.url("/generate_204")).startAsHost();
		flow.scan("Street", "[ESS]");
		WiFiNetwork airport = NetworkService.getInstance(flow.ctx).getNetwork("Airport", "Open");
		airport.mNwRec = new IpassNwRecord("Airport", IpassNwRecord.Source.DIRECTORY, "GIS");
		flow.scan("Airport", "[ESS]");
		flow.waitFor(EnumConnectionStatus.CONNECTING);
		flow.linkUp("Airport", flow.joined().networkId);
		flow.waitFor(EnumConnectionStatus.CONNECTED);
		assertEquals(EnumConnectionMode.AUTO_CONN, flow.cm.getConnectMode());
		assertEquals("\"Airport\"", flow.joined().SSID);
	}
}
