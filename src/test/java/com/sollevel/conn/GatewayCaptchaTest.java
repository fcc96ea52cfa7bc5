package com.sollevel.conn;

import static org.junit.Assert.assertTrue;

import com.fendatro.smartconnect.connection.SMCStatusCode;
import com.fendatro.smartconnect.connection.SMCWiFiNetwork;
import com.sollevel.constants.EnumConnectionStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A login that asks for a captcha: CAPTCHA_PENDING with its URL, then CAPTCHA_SUCCESS once solved. */
@RunWith(RobolectricTestRunner.class)
public class GatewayCaptchaTest extends GatewayFlow
{
	@Test
	public void captchaPendingThenSolvedAtTheGateway() throws Exception
	{
		startActivated("TKN-4711-DEMO");
		user("ACA", "carol", "c4ptcha!");
		connect("CorpGuest");
		mFlow.waitForState(SMCStatusCode.ConnectionStatusCode.CAPTCHA_PENDING);
		String captchaUrl = ((SMCWiFiNetwork) mFlow.smc.getActiveNetwork()).getCaptchaUrl();
		// the user types in the code the captcha page shows
		Matcher code = Pattern.compile("id=\"code\">(\\d+)<").matcher(http(captchaUrl, null));
		assertTrue(code.find());
		http(captchaUrl, "code=" + code.group(1));
		mFlow.waitFor(EnumConnectionStatus.CAPTCHA_SUCCESS);
		mFlow.waitFor(EnumConnectionStatus.CONNECTED);
		assertTrue(amIOnPasses());
	}
}
