package com.sollevel.conn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sollevel.constants.EnumConnectionStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A wrong password: LOGIN_FAILED with the gateway's code (17000 + 100). */
@RunWith(RobolectricTestRunner.class)
public class GatewayWrongPasswordTest extends GatewayFlow
{
	@Test
	public void wrongPasswordFailsWithTheGatewaysCode() throws Exception
	{
		startActivated("TKN-4711-DEMO");
		user("ACA", "alice", "wrong");
		connect("CorpGuest");
		mFlow.waitFor(EnumConnectionStatus.LOGIN_FAILED);
		assertEquals(List.of(17100), mLoginFailedCodes);
		assertTrue(mGateway.sessions().isEmpty());
	}
}
