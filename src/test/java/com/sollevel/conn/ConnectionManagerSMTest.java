package com.sollevel.conn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.fendatro.smartconnect.connection.SMCConnectionManager;
import com.fendatro.smartconnect.connection.SMCNetwork;
import com.fendatro.smartconnect.connection.SMCNetworkList;
import com.fendatro.smartconnect.connection.SMCStatusCode;
import com.fendatro.smartconnect.connection.SMCWiFiNetwork;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.constants.EnumOMNetworkType;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMConnectionProgressEvent;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.uicallbacks.ICMPolicyAlertCallback;
import com.sollevel.update.ClientInitializer;
import com.sollevel.update.ProvisionManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import amion.AmIOnServer;

@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerSMTest
{
	private AmIOnServer mServer;
	private final List<EnumConnectionStatus> mStatuses = Collections.synchronizedList(new ArrayList<EnumConnectionStatus>());

	@After
	public void tearDown()
	{
		if (mServer != null)
			mServer.stop();
	}

	private void waitFor(EnumConnectionStatus status) throws InterruptedException
	{
		for (int i = 0; i < 1000 && !mStatuses.contains(status); i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(status + " not in " + mStatuses, mStatuses.contains(status));
	}

	private static void linkState(Context ctx, NetworkInfo.DetailedState state)
	{
		Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(state, 1, 0, true,
				state == NetworkInfo.DetailedState.CONNECTED ? NetworkInfo.State.CONNECTED : NetworkInfo.State.CONNECTING));
		ctx.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void scanConnectToOpenNetworkThenDisconnect() throws Exception
	{
		Application ctx = RuntimeEnvironment.getApplication();
		mServer = new AmIOnServer(0);
		File profile = new File(ctx.getFilesDir(), "profile");
		profile.mkdirs();
		try (FileWriter w = new FileWriter(new File(profile, "client.properties")))
		{
			w.write("amion.1.url=" + mServer.url("/generate_204") + "\n");
		}
		EventCenter.getInstance().subscribe(OMConnectionProgressEvent.class, new OMEventReceiver<OMConnectionProgressEvent>()
		{
			@Override
			public void onEvent(OMConnectionProgressEvent event)
			{
				if (event.getNetworkType() == EnumOMNetworkType.WIFI)
					mStatuses.add(event.getStatus());
			}
		});
		com.sollevel.util.Log.createInstance(ctx, true);
		// what the host does at start-up: the loggers, the policies with an alert callback that lets every
		// connection go ahead, and a completed provisioning
		ClientInitializer.getInstance(ctx, new ICMPolicyAlertCallback()
		{
			@Override
			public boolean handlePreConnectEvent(WiFiNetwork network)
			{
				return false;
			}
		});
		SMCConnectionManager smc = SMCConnectionManager.getInstance(ctx);
		final List<Integer> states = Collections.synchronizedList(new ArrayList<Integer>());
		final List<SMCNetworkList> lists = Collections.synchronizedList(new ArrayList<SMCNetworkList>());
		smc.setConnectionStateListener(new SMCConnectionManager.ISMCConnectionListener()
		{
			@Override
			public void onConnectionStatusChanged(int state, int code, SMCNetwork network, int mode)
			{
				states.add(state);
			}
		});
		smc.setAvailableNetworksListener(new SMCConnectionManager.ISMCNetworksListener()
		{
			@Override
			public void onNetworksAvailable(SMCNetworkList list, int updateType)
			{
				lists.add(list);
			}
		});
		ProvisionManager.getInstance(ctx).sendProvisionIntent(ProvisionManager.ProvisionOperationState.PROVISION_COMPLETED,
				ProvisionManager.ProvisionResult.SUCCESS, true);
		ConnectionManagerSM cm = ConnectionManagerSM.getInstance(ctx);

		// a scan finds the network; the caller gets it in the network list
		WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		ScanResult scan = new ScanResult();
		scan.SSID = "CafeWifi";
		scan.BSSID = "00:11:22:33:44:55";
		scan.capabilities = "[ESS]";
		scan.level = -50;
		shadowOf(wm).setScanResults(Collections.singletonList(scan));
		ctx.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		for (int i = 0; i < 300 && lists.isEmpty(); i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		SMCWiFiNetwork network = lists.get(0).getNetworkList().get(0);
		assertEquals("CafeWifi", network.getSsid());

		assertTrue(smc.connect(network));
		waitFor(EnumConnectionStatus.CONNECTING);

		// the Wi-Fi layer asked the OS to join the network
		for (int i = 0; i < 300 && shadowOf(wm).getLastEnabledNetwork() == null; i++)
			Thread.sleep(10);
		List<WifiConfiguration> configs = wm.getConfiguredNetworks();
		assertEquals("\"CafeWifi\"", configs.get(0).SSID);
		assertEquals(configs.get(0).networkId, (int) shadowOf(wm).getLastEnabledNetwork().first);

		// the OS reports the link coming up
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("CafeWifi");
		shadowOf(info).setBSSID("00:11:22:33:44:55");
		shadowOf(info).setNetworkId(configs.get(0).networkId);
		shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
		shadowOf(wm).setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 0x0a00a8c0;
		shadowOf(wm).setDhcpInfo(dhcp);
		linkState(ctx, NetworkInfo.DetailedState.CONNECTING);
		waitFor(EnumConnectionStatus.LINK_CONNECTING);
		linkState(ctx, NetworkInfo.DetailedState.OBTAINING_IPADDR);
		waitFor(EnumConnectionStatus.OBTAINING_IP);
		linkState(ctx, NetworkInfo.DetailedState.CONNECTED);
		waitFor(EnumConnectionStatus.CONNECTED);
		assertTrue(mStatuses + " " + cm.getCurrentState(), cm.isWifiConnected());
		assertEquals(EnumConnectionMode.USER_CONN, cm.getConnectMode());
		for (int i = 0; i < 300 && !states.contains(SMCStatusCode.ConnectionStatusCode.CONNECTED); i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(states.toString(), states.contains(SMCStatusCode.ConnectionStatusCode.CONNECTED));

		// disconnect: an open network logs out by dropping its configuration
		assertTrue(smc.disconnect(network));

		waitFor(EnumConnectionStatus.DISCONNECTING);
		assertTrue(wm.getConfiguredNetworks().isEmpty());
		linkState(ctx, NetworkInfo.DetailedState.DISCONNECTED);
		waitFor(EnumConnectionStatus.DISCONNECTED);
		for (int i = 0; i < 300 && !cm.isIdle(); i++)
			Thread.sleep(10);
		assertTrue(cm.isIdle());

		// J16: back in idle, the attempt's connection record is written out
		String record = new String(Files.readAllBytes(new File(ctx.getFilesDir(), "connection_records.json").toPath()));
		assertTrue(record, record.contains("\"Mode\":\"USER_CONN\"") && record.contains("\"connectReason\":\"user\"")
				&& record.contains("\"ssid\":\"CafeWifi\"") && record.contains("\"DisconnectEndTime\""));
	}
}
