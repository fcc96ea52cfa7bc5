package com.sollevel.conn;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.NetworkInfo;
import android.os.Looper;

import com.sollevel.constants.EnumConnectionStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;

import amion.AmIOnServer;

/**
 * The OS drops the link to the user's open network, having cleared its connection info as
 * Android does; the network's profile is queued for lazy removal and removed nine minutes later.
 * The Wi-Fi layer's clock is the test's (its packages are instrumented).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.sollevel.conn.util", "com.sollevel.conn.wlan"})
public class DroppedLinkProfileTest extends AmIOnServerTest
{
	@Test
	public void droppedOpenNetworkIsRemovedLazily() throws Exception
	{
		mServer = new AmIOnServer(0);
		ConnectFlow flow = new ConnectFlow(mServer.url("/generate_204")).startAsHost();
		flow.connectOpen("Station");

		shadowOf(flow.wm).setConnectionInfo(ShadowWifiInfo.newInstance());
		flow.linkState(NetworkInfo.DetailedState.DISCONNECTED);
		flow.waitFor(EnumConnectionStatus.DISCONNECTED);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(flow.cm.getLazyInfo("Station"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
		assertTrue(flow.wm.getConfiguredNetworks().isEmpty());
	}
}
