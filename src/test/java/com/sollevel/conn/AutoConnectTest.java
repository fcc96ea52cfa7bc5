package com.sollevel.conn;

import static org.junit.Assert.assertEquals;

import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumConnectionStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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
		ConnectFlow flow = new ConnectFlow(mServer.url("/generate_204"));
		// the installed profile's directory lists Airport
		Files.write(new File(flow.ctx.getFilesDir(), "profile/Directory.xml").toPath(),
				"<Directory id=\"7\"><Network ssid=\"Airport\" security=\"Open\" accessType=\"GIS\"/></Directory>"
						.getBytes(StandardCharsets.UTF_8));
		flow.startAsHost();
		flow.scan("Street", "[ESS]");
		flow.scan("Airport", "[ESS]");
		flow.waitFor(EnumConnectionStatus.CONNECTING);
		flow.linkUp("Airport", flow.joined().networkId);
		flow.waitFor(EnumConnectionStatus.CONNECTED);
		assertEquals(EnumConnectionMode.AUTO_CONN, flow.cm.getConnectMode());
		assertEquals("\"Airport\"", flow.joined().SSID);
	}
}
