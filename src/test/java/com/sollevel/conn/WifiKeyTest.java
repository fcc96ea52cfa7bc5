package com.sollevel.conn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;

import com.fendatro.smartconnect.connection.SMCStatusCode;
import com.fendatro.smartconnect.connection.SMCWiFiNetwork;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.data.IpassNwRecord;
import com.sollevel.data.UserPref;
import com.sollevel.networksvc.NetworkService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import amion.AmIOnServer;

/**
 * A secured network needs its key before it is joined; an enterprise network is joined with
 * the user's login, after the current network is dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiKeyTest extends AmIOnServerTest
{
	@Test
	public void securedNetworksJoinWithTheirKeyOrTheUsersLogin() throws Exception
	{
		mServer = new AmIOnServer(0);
		ConnectFlow flow = new ConnectFlow(mServer.url("/generate_204")).startAsHost();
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

		// an enterprise (EAP) network of the directory, asked for while connected: the current
		// network is dropped first, then the new one is joined with the user's login
		UserPref.getInstance(flow.ctx).setCredentials("", "alice", "corp.example", true);
		UserPref.getInstance(flow.ctx).setPassword("pw");
		WiFiNetwork corp = NetworkService.getInstance(flow.ctx).getNetwork("Corp", "EAP");
		corp.mNwRec = new IpassNwRecord("Corp", IpassNwRecord.Source.DIRECTORY, "OCR");
		flow.statuses.clear();
		assertTrue(flow.cm.initiateConnection(EnumConnectionMode.USER_CONN, corp));
		flow.waitFor(EnumConnectionStatus.DISCONNECTING);
		flow.linkState(NetworkInfo.DetailedState.DISCONNECTED);
		flow.waitFor(EnumConnectionStatus.DISCONNECTED);
		flow.waitFor(EnumConnectionStatus.CONNECTING);
		WifiConfiguration eap = null;
		for (int i = 0; i < 300 && eap == null; i++)
		{
			for (WifiConfiguration c : flow.wm.getConfiguredNetworks())
				if (c.SSID.equals("\"Corp\""))
					eap = c;
			Thread.sleep(10);
		}
		assertTrue(eap.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP));
		assertEquals("alice@corp.example", eap.enterpriseConfig.getIdentity());
		assertEquals(WifiEnterpriseConfig.Eap.PEAP, eap.enterpriseConfig.getEapMethod());
	}
}
