package com.sollevel.conn;

import static org.junit.Assert.assertTrue;

import com.sollevel.constants.EnumConnectionStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A dynamic credential stored by activation: the gateway accepts the password made for the session. */
@RunWith(RobolectricTestRunner.class)
public class GatewayDynamicPasswordTest extends GatewayFlow
{
	@Test
	public void dynamicCredentialStoredByActivationIsAccepted() throws Exception
	{
		startActivated("TKN-4712-DYN");
		connect("CorpGuest");
		mFlow.waitFor(EnumConnectionStatus.CONNECTED);
		assertTrue(mGateway.sessions().containsValue("dyn.user@corp.example"));
	}
}
