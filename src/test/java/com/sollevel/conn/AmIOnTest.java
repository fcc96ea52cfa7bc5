package com.sollevel.conn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fendatro.smartconnect.connection.SMCStatusCode;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.AppVisibilityEvent;
import com.sollevel.events.OMLoginEvent;
import com.sollevel.networksvc.NetworkService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import amion.AmIOnServer;

/**
 * The am-I-on test after the link is up: failure and retry, walled garden, and the checks made
 * outside a connection attempt.
 */
@RunWith(RobolectricTestRunner.class)
public class AmIOnTest extends AmIOnServerTest
{
	@Test
	public void amIOnFailureThenRetryConnects_walledGardenChecksOutsideTheAttempt() throws Exception
	{
		// no am-I-on page answers: the attempt stops at am-I-on failed
		mServer = new AmIOnServer(0);
		String unreachable = mServer.url("/generate_204");
		mServer.stop();
		ConnectFlow flow = new ConnectFlow(unreachable).startAsHost();
		WiFiNetwork network = NetworkService.getInstance(flow.ctx).getNetwork("Lounge", "Open");
		assertTrue(flow.cm.initiateConnection(EnumConnectionMode.USER_CONN, network));
		flow.waitFor(EnumConnectionStatus.CONNECTING);
		flow.linkUp("Lounge", flow.joined().networkId);
		flow.waitFor(EnumConnectionStatus.AMION_FAILED);
		assertTrue(flow.cm.isAmIOnFailed());

		// the page answers again; a retry runs the am-I-on test once more and connects
		mServer = new AmIOnServer(Integer.parseInt(unreachable.replaceAll(".*:(\\d+)/.*", "$1")));
		assertTrue(flow.smc.retryConnection(SMCStatusCode.ConnectionMode.USER));
		flow.waitFor(EnumConnectionStatus.CONNECTED);
		assertTrue(flow.cm.isWifiConnected());

		// the user asks to log in while connected; the check finds a gateway in the way
		flow.setAmIOnUrl(mServer.url("/portal"));
		flow.statuses.clear();
		EventCenter.getInstance().broadcast(new OMLoginEvent(network));
		flow.waitFor(EnumConnectionStatus.CONNECTED_WALLED);
		assertTrue(flow.cm.isWifiRequiresLogin());

		// back in the foreground after 10 s, the check finds the internet again
		flow.setAmIOnUrl(mServer.url("/generate_204"));
		flow.statuses.clear();
		EventCenter.getInstance().broadcast(new AppVisibilityEvent(true));
		EventCenter.getInstance().broadcast(new AppVisibilityEvent(false));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		EventCenter.getInstance().broadcast(new AppVisibilityEvent(true));
		flow.waitFor(EnumConnectionStatus.CONNECTED);
		assertEquals(EnumConnectionMode.USER_CONN, flow.cm.getConnectMode());
	}
}
