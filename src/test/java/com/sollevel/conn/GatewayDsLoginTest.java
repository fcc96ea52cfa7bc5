package com.sollevel.conn;

import static org.junit.Assert.assertEquals;

import com.sollevel.constants.EnumConnectionStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * A DS network of the directory logs in through the hotspot SDK; the SDK stand-in, its licence
 * refused, opens no session, so the am-I-on test stays redirected and the login fails (17100).
 */
@RunWith(RobolectricTestRunner.class)
public class GatewayDsLoginTest extends GatewayFlow
{
	@Test
	public void dsLoginWithoutASessionFails() throws Exception
	{
		startActivated("TKN-4711-DEMO");
		connect("CorpLounge");
		mFlow.waitFor(EnumConnectionStatus.LOGIN_FAILED);
		assertEquals(List.of(17100), mLoginFailedCodes);
	}
}
