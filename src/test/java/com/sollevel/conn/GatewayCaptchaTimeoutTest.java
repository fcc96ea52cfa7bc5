package com.sollevel.conn;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fendatro.smartconnect.SolleVel;
import com.fendatro.smartconnect.connection.SMCWiFiNetwork;
import com.sollevel.constants.EnumConnectionStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A captcha left unsolved: CAPTCHA_TIMEOUT once the network's login timeout (6 s in the profile's
 * policy) has passed since the host last reset the wait, then disconnected; a later login on the network names no
 * captcha page.
 */
@RunWith(RobolectricTestRunner.class)
public class GatewayCaptchaTimeoutTest extends GatewayFlow
{
	@Test
	public void captchaLeftUnsolvedTimesOutAfterTheResetWait() throws Exception
	{
		startActivated("TKN-4711-DEMO");
		user("ACA", "carol", "c4ptcha!");
		connect("CorpGuest");
		mFlow.waitFor(EnumConnectionStatus.CAPTCHA_PENDING);
		Thread.sleep(3000);
		SolleVel.getConnectionManager().resetCaptchaPollingTime();
		long reset = System.currentTimeMillis();
		mFlow.waitFor(EnumConnectionStatus.CAPTCHA_TIMEOUT);
		assertTrue(System.currentTimeMillis() - reset >= 5000);
		mFlow.waitFor(EnumConnectionStatus.DISCONNECTED);
		assertFalse(mFlow.statuses.contains(EnumConnectionStatus.CONNECTED));

		for (int i = 0; i < 300 && !mFlow.cm.isWifiDisconnected(); i++)
			Thread.sleep(10);
		user("ACA", "alice", "s3cret!");
		mFlow.connectOpen("CorpGuest");
		assertNull(((SMCWiFiNetwork) mFlow.smc.getActiveNetwork()).getCaptchaUrl());
	}
}
