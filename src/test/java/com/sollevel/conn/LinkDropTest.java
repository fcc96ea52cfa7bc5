package com.sollevel.conn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.NetworkInfo;
import android.os.Looper;

import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.networksvc.NetworkService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import amion.AmIOnServer;

/**
 * A link that drops is reported as disconnected: while joining (the drop is held 2 s in case the
 * link comes back) and again later while connected.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkDropTest extends AmIOnServerTest
{
	@Test
	public void dropWhileJoiningThenDropWhileConnected() throws Exception
	{
		mServer = new AmIOnServer(0);
		ConnectFlow flow = new ConnectFlow(mServer.url("/generate_204")).startAsHost();
		WiFiNetwork network = NetworkService.getInstance(flow.ctx).getNetwork("Station", "Open");

		// the link drops while it is being made
		assertTrue(flow.cm.initiateConnection(EnumConnectionMode.USER_CONN, network));
		flow.waitFor(EnumConnectionStatus.CONNECTING);
		flow.joined();
		flow.linkState(NetworkInfo.DetailedState.DISCONNECTED);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		flow.waitFor(EnumConnectionStatus.DISCONNECTED);
		for (int i = 0; i < 300 && !flow.cm.isWifiDisconnected(); i++)
			Thread.sleep(10);

		// a later connection, then the access point goes away
		flow.statuses.clear();
		assertTrue(flow.cm.initiateConnection(EnumConnectionMode.USER_CONN, network));
		flow.waitFor(EnumConnectionStatus.CONNECTING);
		flow.linkUp("Station", flow.joined().networkId);
		flow.waitFor(EnumConnectionStatus.CONNECTED);
		flow.statuses.clear();
		flow.linkState(NetworkInfo.DetailedState.DISCONNECTED);
		flow.waitFor(EnumConnectionStatus.DISCONNECTED);
		assertTrue(flow.cm.isWifiDisconnected());
	}
}
