package com.sollevel.conn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fendatro.smartconnect.ActivationServerTest;
import com.fendatro.smartconnect.SolleVel;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.networksvc.NetworkService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A host's connection to a network that the activated profile's policy names as roaming: the roaming alert goes
 * to the SDK's policy callback, once, and the connection goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class RoamingConnectionTest extends ActivationServerTest
{
	@Test
	public void connectionToARoamingNetworkGoesOnAfterItsAlert() throws Exception
	{
		ConnectFlow flow = new ConnectFlow("");
		SolleVel.initialize("test-sdk-key", flow.ctx);
		flow.attach();
		activate("TKN-4711-DEMO");

		assertTrue(SolleVel.getConnectionManager().connect(flow.scan("RoamNet", "[ESS]")));
		flow.waitFor(EnumConnectionStatus.CONNECTING);
		assertEquals("\"RoamNet\"", flow.joined().SSID);
		assertTrue(NetworkService.getInstance(flow.ctx).fetchNetwork("RoamNet", "Open").isRoamingAlertShown());
	}
}
