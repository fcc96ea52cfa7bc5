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

import com.fendatro.smartconnect.SMCException;
import com.fendatro.smartconnect.connection.SMCConnectionManager;
import com.fendatro.smartconnect.connection.SMCNetwork;
import com.fendatro.smartconnect.connection.SMCNetworkList;
import com.fendatro.smartconnect.connection.SMCWiFiNetwork;
import com.sollevel.cmpolicy.RoamingAlertPolicy;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.constants.EnumOMNetworkType;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.networksvc.NetworkService;
import com.sollevel.events.OMConnectionProgressEvent;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.uicallbacks.ICMPolicyAlertCallback;
import com.sollevel.update.ClientInitializer;
import com.sollevel.update.ProvisionManager;
import com.sollevel.util.AppParams;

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
public class ConnectFlow
{
	public final Application ctx = RuntimeEnvironment.getApplication();
	public final WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
	public final List<EnumConnectionStatus> statuses = Collections.synchronizedList(new ArrayList<EnumConnectionStatus>());
	final List<Integer> states = Collections.synchronizedList(new ArrayList<Integer>());
	public SMCConnectionManager smc;
	public ConnectionManagerSM cm;

	public ConnectFlow(String amIOnUrl) throws Exception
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
	}

	/** Starts the connection parts as the SDK's start does, then attaches. */
	ConnectFlow startAsHost() throws SMCException
	{
		com.sollevel.util.Log.createInstance(ctx, true);
		AppParams.setcontext(ctx);
		ClientInitializer.getInstance(ctx, new ICMPolicyAlertCallback()
		{
			@Override
			public boolean handlePreConnectEvent(WiFiNetwork network)
			{
				return false;
			}

			@Override
			public void showRoamingAlert(WiFiNetwork network, EnumConnectionMode mode, RoamingAlertPolicy.IProceedConnectionCallback proceed)
			{
				proceed.proceedConnect(network, mode);
			}
		});
		SMCConnectionManager.getInstance(ctx);
		ProvisionManager.getInstance(ctx).sendProvisionIntent(ProvisionManager.ProvisionOperationState.PROVISION_COMPLETED,
				ProvisionManager.ProvisionResult.SUCCESS, true);
		return attach();
	}

	/** Follows the started SDK's connection manager and its caller-side states. */
	public ConnectFlow attach() throws SMCException
	{
		smc = SMCConnectionManager.getInstance(ctx);
		smc.setConnectionStateListener(new SMCConnectionManager.ISMCConnectionListener()
		{
			@Override
			public void onConnectionStatusChanged(int state, int code, SMCNetwork network, int mode)
			{
				states.add(state);
			}
		});
		cm = ConnectionManagerSM.getInstance(ctx);
		return this;
	}

	/** The profile setting that names the am-I-on page. */
	public void setAmIOnUrl(String url) throws IOException
	{
		File profile = new File(ctx.getFilesDir(), "profile");
		profile.mkdirs();
		try (FileWriter w = new FileWriter(new File(profile, "client.properties")))
		{
			w.write("amion.1.url=" + url + "\n");
		}
	}

	public void waitFor(EnumConnectionStatus status) throws InterruptedException
	{
		for (int i = 0; i < 1000 && !statuses.contains(status); i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(status + " not in " + statuses, statuses.contains(status));
	}

	public void waitForState(int state) throws InterruptedException
	{
		for (int i = 0; i < 300 && !states.contains(state); i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(states.toString(), states.contains(state));
	}

	public void linkState(NetworkInfo.DetailedState state)
	{
		Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(state, 1, 0, true,
				state == NetworkInfo.DetailedState.CONNECTED ? NetworkInfo.State.CONNECTED : NetworkInfo.State.CONNECTING));
		ctx.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A scan finds the network; returns it as the caller's network list gives it. */
	public SMCWiFiNetwork scan(String ssid, String capabilities) throws Exception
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

	/** The configuration the Wi-Fi layer asked the OS to join (and the OS's join has begun). */
	public WifiConfiguration joined() throws InterruptedException
	{
		// the shadow's join sets a lease of its own, which must come before the one linkUp plays
		for (int i = 0; i < 300 && (shadowOf(wm).getLastEnabledNetwork() == null || wm.getDhcpInfo() == null); i++)
			Thread.sleep(10);
		int id = shadowOf(wm).getLastEnabledNetwork().first;
		return shadowOf(wm).getWifiConfiguration(id);
	}

	/** The OS reports the link to the network up to an address. */
	public void linkUp(String ssid, int networkId) throws InterruptedException
	{
		linkUp(ssid, networkId, true);
	}

	/** As linkUp; reported false: a link the SDK does not report as a connection (a Themis probe's). */
	public void linkUp(String ssid, int networkId, boolean reported) throws InterruptedException
	{
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setBSSID("00:11:22:33:44:55");
		shadowOf(info).setNetworkId(networkId);
		shadowOf(wm).setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 0x0a00a8c0;
		dhcp.gateway = 0x0100a8c0;
		dhcp.dns1 = 0x3500a8c0;
		shadowOf(wm).setDhcpInfo(dhcp);
		linkState(NetworkInfo.DetailedState.CONNECTING);
		if (reported)
			waitFor(EnumConnectionStatus.LINK_CONNECTING);
		linkState(NetworkInfo.DetailedState.OBTAINING_IPADDR);
		if (reported)
			waitFor(EnumConnectionStatus.OBTAINING_IP);
		linkState(NetworkInfo.DetailedState.CONNECTED);
		if (reported)
			waitFor(EnumConnectionStatus.RECEIVED_IP);
	}

	/** A user's connection to an open network, up to connected. */
	public void connectOpen(String ssid) throws Exception
	{
		statuses.clear();
		assertTrue(cm.initiateConnection(EnumConnectionMode.USER_CONN, NetworkService.getInstance(ctx).getNetwork(ssid, "Open")));
		waitFor(EnumConnectionStatus.CONNECTING);
		linkUp(ssid, joined().networkId);
		waitFor(EnumConnectionStatus.CONNECTED);
	}
}
