package com.sollevel.conn;

import static org.junit.Assert.assertTrue;

import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.data.IpassNwRecord;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMFindThemisStatusEvent;
import com.sollevel.events.OMFindThemisStatusResultEvent;
import com.sollevel.networksvc.NetworkService;
import com.sollevel.receiver.OMEventReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import amion.AmIOnServer;

/**
 * J6: a gateway in the way of a directory network leads to pre-authentication, the Themis status
 * question and the login; no gateway authenticator is part of this build, so the login fails.
 *
 */
@RunWith(RobolectricTestRunner.class)
public class GatewayLoginTest extends AmIOnServerTest
{
	@Test
	public void directoryNetworkBehindGatewayGoesThroughPreAuthAndThemisToLogin() throws Exception
	{
		mServer = new AmIOnServer(0);
		ConnectFlow flow = new ConnectFlow(mServer.url("/portal")).startAsHost();
		final List<WiFiNetwork> asked = new ArrayList<WiFiNetwork>();
		// the Themis side: it does not know the network
		EventCenter.getInstance().subscribe(OMFindThemisStatusEvent.class, new OMEventReceiver<OMFindThemisStatusEvent>()
		{
			@Override
			public void onEvent(OMFindThemisStatusEvent event)
			{
				asked.add(event.getNetwork());
				EventCenter.getInstance().broadcast(new OMFindThemisStatusResultEvent(event.getNetwork(), false));
			}
		});
		WiFiNetwork network = NetworkService.getInstance(flow.ctx).getNetwork("Airport", "Open");
		network.mNwRec = new IpassNwRecord("Airport", IpassNwRecord.Source.DIRECTORY, "GIS");
		assertTrue(flow.cm.initiateConnection(EnumConnectionMode.USER_CONN, network));
		flow.waitFor(EnumConnectionStatus.CONNECTING);
		flow.linkUp("Airport", flow.joined().networkId);
		flow.waitFor(EnumConnectionStatus.PRE_AUTH);
		flow.waitFor(EnumConnectionStatus.LOGGING_IN);
		assertTrue(asked.contains(network));
		flow.waitFor(EnumConnectionStatus.LOGIN_FAILED);
		assertTrue(flow.cm.isLoginFailedState());
	}
}
