package com.sollevel.conn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.wifi.WifiConfiguration;

import com.fendatro.smartconnect.connection.SMCStatusCode;
import com.fendatro.smartconnect.connection.SMCWiFiNetwork;
import com.sollevel.constants.EnumConnectionStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import amion.AmIOnServer;

/**
 * J8: a secured network needs its key before it is joined. (A sandbox of its own, as AmIOnTest
 * explains; the instrumented package names no class.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"amion.wifikey"})
public class WifiKeyTest extends AmIOnServerTest
{
	@Test
	public void securedNetworkWaitsForItsKeyThenJoinsWithIt() throws Exception
	{
		mServer = new AmIOnServer(0);
		ConnectFlow flow = new ConnectFlow(mServer.url("/generate_204"));
		SMCWiFiNetwork network = flow.scan("Office", "[WPA2-PSK-CCMP][ESS]");
		assertEquals("WPA", network.getSecurity());

		assertTrue(flow.smc.connect(network));
		flow.waitFor(EnumConnectionStatus.WIFI_KEY_REQUIRED);
		flow.waitForState(SMCStatusCode.ConnectionStatusCode.WIFI_KEY_REQUIRED);
		assertTrue(flow.wm.getConfiguredNetworks().isEmpty());

		// the key is stored with the network (there is no OS configuration to update yet)
		network.setWifiKey("secret12");
		assertFalse(flow.smc.updateNetworkKey(network));
		assertTrue(flow.smc.connect(network));
		flow.waitFor(EnumConnectionStatus.CONNECTING);
		WifiConfiguration config = flow.joined();
		assertEquals("\"secret12\"", config.preSharedKey);
		assertTrue(config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
		flow.linkUp("Office", config.networkId);
		flow.waitFor(EnumConnectionStatus.CONNECTED);
	}
}
