package com.sollevel.conn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fendatro.smartconnect.SolleVel;
import com.fendatro.smartconnect.activation.SMCActivation;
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

/** A captcha left unsolved: CAPTCHA_TIMEOUT after the network's login timeout, then disconnected. */
@RunWith(RobolectricTestRunner.class)
public class GatewayCaptchaTimeoutTest extends GatewayFlow
{
	@Test
	public void captchaLeftUnsolvedTimesOut() throws Exception
	{
		// the network's login timeout: 2 s
		File policy = new File(mFlow.ctx.getFilesDir(), "profile/Gateway.XML");
		try (FileWriter w = new FileWriter(policy))
		{
			w.write("<CMPolicy id=\"GW\"><Timeout type=\"LOGIN\" ssid=\"CorpGuest\" seconds=\"2\"/></CMPolicy>");
		}
		try (FileWriter w = new FileWriter(new File(policy.getParentFile(), "client.properties"), true))
		{
			w.write("policy.files=Gateway.XML\n");
		}
		user("ACA", "carol", "c4ptcha!");
		connect();
		mFlow.waitFor(EnumConnectionStatus.CAPTCHA_PENDING);
		mFlow.waitFor(EnumConnectionStatus.CAPTCHA_TIMEOUT);
		mFlow.waitFor(EnumConnectionStatus.DISCONNECTED);
		assertFalse(mFlow.statuses.contains(EnumConnectionStatus.CONNECTED));
	}
}
