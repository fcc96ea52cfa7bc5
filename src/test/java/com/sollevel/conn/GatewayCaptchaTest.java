package com.sollevel.conn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fendatro.smartconnect.SolleVel;
import com.fendatro.smartconnect.activation.SMCActivation;
import com.fendatro.smartconnect.connection.SMCStatusCode;
import com.fendatro.smartconnect.connection.SMCWiFiNetwork;
import com.sollevel.conn.amion.TestAmIOn;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.data.Config;
import com.sollevel.data.IpassNwRecord;
import com.sollevel.data.UserPref;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMConnectionProgressEvent;
import com.sollevel.networksvc.NetworkService;
import com.sollevel.receiver.OMEventReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import activation.ActivationServer;
import gateway.GatewayServer;

/** A login that asks for a captcha: CAPTCHA_PENDING with its URL, CAPTCHA_SUCCESS once solved. */
@RunWith(RobolectricTestRunner.class)
public class GatewayCaptchaTest extends GatewayFlow
{
	@Test
	public void captchaPendingThenSolvedAtTheGateway() throws Exception
	{
		user("ACA", "carol", "c4ptcha!");
		connect();
		mFlow.waitForState(SMCStatusCode.ConnectionStatusCode.CAPTCHA_PENDING);
		String captchaUrl = ((SMCWiFiNetwork) mFlow.smc.getActiveNetwork()).getCaptchaUrl();
		// the user types the code the captcha page shows
		Matcher code = Pattern.compile("id=\"code\">(\\d+)<").matcher(http(captchaUrl, null));
		assertTrue(code.find());
		http(captchaUrl, "code=" + code.group(1));
		mFlow.waitFor(EnumConnectionStatus.CAPTCHA_SUCCESS);
		mFlow.waitFor(EnumConnectionStatus.CONNECTED);
	}
}
