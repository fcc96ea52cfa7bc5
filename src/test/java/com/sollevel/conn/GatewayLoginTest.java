package com.sollevel.conn;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sollevel.constants.EnumConnectionStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Gateway login: LOGGING_IN, LOGIN_SUCCESS, CONNECTED, and the am-I-on test then passes. */
@RunWith(RobolectricTestRunner.class)
public class GatewayLoginTest extends GatewayFlow
{
	@Test
	public void loginAtTheGatewayConnectsAndTheAmIOnTestThenPasses() throws Exception
	{
		startActivated("TKN-4711-DEMO");
		user("ACA", "alice", "s3cret!");
		assertFalse(amIOnPasses());
		connect("CorpGuest");
		mFlow.waitFor(EnumConnectionStatus.CONNECTED);
		assertTrue(mFlow.statuses.indexOf(EnumConnectionStatus.LOGIN_SUCCESS) < mFlow.statuses.indexOf(EnumConnectionStatus.CONNECTED));
		assertTrue(mGateway.sessions().containsValue("ACA/alice@corp.example"));
		assertTrue(amIOnPasses());
	}
}
