package com.sollevel.conn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.fendatro.smartconnect.connection.SMCConnectionManager;
import com.fendatro.smartconnect.connection.SMCNetwork;
import com.fendatro.smartconnect.connection.SMCNetworkList;
import com.fendatro.smartconnect.connection.SMCWiFiNetwork;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.constants.EnumOMNetworkType;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMConnectionProgressEvent;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.uicallbacks.ICMPolicyAlertCallback;
import com.sollevel.update.ClientInitializer;
import com.sollevel.update.ProvisionManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Test helper: the SDK started as the host starts it (loggers, policies that let connections go
 * ahead, provisioning), the Wi-Fi statuses it reports, and the OS side of a Wi-Fi link (connection
 * info, DHCP, network-state broadcasts) played through ShadowWifiManager.
 */
class ConnectFlow
{
	final Application ctx = RuntimeEnvironment.getApplication();
	final WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
	final List<EnumConnectionStatus> statuses = Collections.synchronizedList(new ArrayList<EnumConnectionStatus>());
	final List<Integer> states = Collections.synchronizedList(new ArrayList<Integer>());
	final SMCConnectionManager smc;
	final ConnectionManagerSM cm;

	ConnectFlow(String amIOnUrl) throws Exception
	{
		setAmIOnUrl(amIOnUrl);
		EventCenter.getInstance().subscribe(OMConnectionProgressEvent.class, new OMEventReceiver<OMConnectionProgressEvent>()
		{
			@Override
			public void onEvent(OMConnectionProgressEvent event)
			{
				if (event.getNetworkType() == EnumOMNetworkType.WIFI)
					statuses.add(event.getStatus());
			}
		});
		com.sollevel.util.Log.createInstance(ctx, true);
		ClientInitializer.getInstance(ctx, new ICMPolicyAlertCallback()
		{
			@Override
			public boolean handlePreConnectEvent(WiFiNetwork network)
			{
				return false;
			}
		});
		smc = SMCConnectionManager.getInstance(ctx);
		smc.setConnectionStateListener(new SMCConnectionManager.ISMCConnectionListener()
		{
			@Override
			public void onConnectionStatusChanged(int state, int code, SMCNetwork network, int mode)
			{
				states.add(state);
			}
		});
		ProvisionManager.getInstance(ctx).sendProvisionIntent(ProvisionManager.ProvisionOperationState.PROVISION_COMPLETED,
				ProvisionManager.ProvisionResult.SUCCESS, true);
		cm = ConnectionManagerSM.getInstance(ctx);
	}

	/** The profile setting that names the am-I-on page. */
	void setAmIOnUrl(String url) throws IOException
	{
		File profile = new File(ctx.getFilesDir(), "profile");
		profile.mkdirs();
		try (FileWriter w = new FileWriter(new File(profile, "client.properties")))
		{
			w.write("amion.1.url=" + url + "\n");
		}
	}

	void waitFor(EnumConnectionStatus status) throws InterruptedException
	{
		for (int i = 0; i < 1000 && !statuses.contains(status); i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(status + " not in " + statuses, statuses.contains(status));
	}

	void waitForState(int state) throws InterruptedException
	{
		for (int i = 0; i < 300 && !states.contains(state); i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(states.toString(), states.contains(state));
	}

	void linkState(NetworkInfo.DetailedState state)
	{
		Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(state, 1, 0, true,
				state == NetworkInfo.DetailedState.CONNECTED ? NetworkInfo.State.CONNECTED : NetworkInfo.State.CONNECTING));
		ctx.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A scan finds the network; returns it as the caller's network list gives it. */
	SMCWiFiNetwork scan(String ssid, String capabilities) throws Exception
	{
		final List<SMCNetworkList> lists = Collections.synchronizedList(new ArrayList<SMCNetworkList>());
		smc.setAvailableNetworksListener(new SMCConnectionManager.ISMCNetworksListener()
		{
			@Override
			public void onNetworksAvailable(SMCNetworkList list, int updateType)
			{
				lists.add(list);
			}
		});
		ScanResult scan = new ScanResult();
		scan.SSID = ssid;
		scan.BSSID = "00:11:22:33:44:55";
		scan.capabilities = capabilities;
		scan.level = -50;
		shadowOf(wm).setScanResults(Collections.singletonList(scan));
		ctx.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		for (int i = 0; i < 300 && lists.isEmpty(); i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return lists.get(0).getNetworkList().get(0);
	}

	/** The configuration the Wi-Fi layer asked the OS to join. */
	WifiConfiguration joined() throws InterruptedException
	{
		for (int i = 0; i < 300 && shadowOf(wm).getLastEnabledNetwork() == null; i++)
			Thread.sleep(10);
		int id = shadowOf(wm).getLastEnabledNetwork().first;
		return shadowOf(wm).getWifiConfiguration(id);
	}

	/** The OS reports the link to the network up to an address. */
	void linkUp(String ssid, int networkId) throws InterruptedException
	{
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setBSSID("00:11:22:33:44:55");
		shadowOf(info).setNetworkId(networkId);
		shadowOf(wm).setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 0x0a00a8c0;
		shadowOf(wm).setDhcpInfo(dhcp);
		linkState(NetworkInfo.DetailedState.CONNECTING);
		waitFor(EnumConnectionStatus.LINK_CONNECTING);
		linkState(NetworkInfo.DetailedState.OBTAINING_IPADDR);
		waitFor(EnumConnectionStatus.OBTAINING_IP);
		linkState(NetworkInfo.DetailedState.CONNECTED);
		waitFor(EnumConnectionStatus.RECEIVED_IP);
	}
}
