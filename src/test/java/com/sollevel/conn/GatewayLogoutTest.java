package com.sollevel.conn;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fendatro.smartconnect.connection.SMCWiFiNetwork;
import com.sollevel.constants.EnumConnectionStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Disconnecting a logged-in GIS network logs out at the gateway (its session ends), then DISCONNECTED. */
@RunWith(RobolectricTestRunner.class)
public class GatewayLogoutTest extends GatewayFlow
{
	@Test
	public void logoutEndsTheGatewaySessionThenDisconnects() throws Exception
	{
		startActivated("TKN-4711-DEMO");
		user("ACA", "alice", "s3cret!");
		connect("CorpGuest");
		mFlow.waitFor(EnumConnectionStatus.CONNECTED);
		assertFalse(mGateway.sessions().isEmpty());
		assertTrue(mFlow.smc.disconnect((SMCWiFiNetwork) mFlow.smc.getActiveNetwork()));
		mFlow.waitFor(EnumConnectionStatus.DISCONNECTED);
		assertTrue(mGateway.sessions().isEmpty());
		assertTrue(mFlow.statuses.indexOf(EnumConnectionStatus.LOGOUT_COMPLETED) < mFlow.statuses.indexOf(EnumConnectionStatus.DISCONNECTED));
	}
}
