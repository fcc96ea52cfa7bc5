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

/**
 * Base of the gateway login tests (one per class, each in its own JVM): a directory network of the
 * GIS access type behind the captive-portal stand-in, whose am-I-on page the gateway redirects.
 */
abstract class GatewayFlow
{
	final File mStubs = new File(System.getProperty("stub.data"));
	GatewayServer mGateway;
	ConnectFlow mFlow;

	@Before
	public void setUp() throws Exception
	{
		mGateway = new GatewayServer(mStubs);
		mFlow = new ConnectFlow(GatewayServer.url("/generate_204"));
	}

	@After
	public void tearDown()
	{
		mGateway.stop();
	}

	/** The user's login as activation stores it. */
	void user(String prefix, String name, String password)
	{
		UserPref.getInstance(mFlow.ctx).setCredentials(prefix, name, "corp.example", true);
		UserPref.getInstance(mFlow.ctx).setPassword(password);
	}

	/** Starts the SDK as a host does and connects to CorpGuest, the directory's GIS network, up to the login. */
	WiFiNetwork connect() throws Exception
	{
		mFlow.startAsHost();
		WiFiNetwork network = NetworkService.getInstance(mFlow.ctx).getNetwork("CorpGuest", "Open");
		network.mNwRec = new IpassNwRecord("CorpGuest", IpassNwRecord.Source.DIRECTORY, "GIS");
		assertTrue(mFlow.cm.initiateConnection(EnumConnectionMode.USER_CONN, network));
		mFlow.waitFor(EnumConnectionStatus.CONNECTING);
		mFlow.linkUp("CorpGuest", mFlow.joined().networkId);
		mFlow.waitFor(EnumConnectionStatus.LOGGING_IN);
		return network;
	}

	boolean amIOnPasses()
	{
		return TestAmIOn.test(Config.getInstance(mFlow.ctx).getAmIOnList()) == TestAmIOn.INTERNET_STATUS.CONNECTED;
	}

	static String http(String url, String form) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (form != null)
		{
			c.setDoOutput(true);
			c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream())
		{
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
