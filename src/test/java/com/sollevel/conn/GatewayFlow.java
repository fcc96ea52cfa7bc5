package com.sollevel.conn;

import com.fendatro.smartconnect.ActivationServerTest;
import com.fendatro.smartconnect.SolleVel;
import com.fendatro.smartconnect.credential.SMCCredential;
import com.sollevel.conn.amion.TestAmIOn;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.data.Config;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMConnectionProgressEvent;
import com.sollevel.receiver.OMEventReceiver;

import org.junit.After;
import org.junit.Before;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import gateway.GatewayServer;

/**
 * Base of the gateway login tests (one per class, each in its own JVM): the host starts the SDK and
 * activates it; the activated profile's directory lists CorpGuest with the GIS access type, and its
 * am-I-on page is behind the captive-portal gateway stand-in.
 */
abstract class GatewayFlow extends ActivationServerTest
{
	final File mStubs = new File(System.getProperty("stub.data"));
	GatewayServer mGateway;
	ConnectFlow mFlow;
	/** The codes of the LOGIN_FAILED statuses. */
	final List<Integer> mLoginFailedCodes = new ArrayList<Integer>();

	@Before
	public void setUp() throws Exception
	{
		mGateway = new GatewayServer(mStubs);
		mFlow = new ConnectFlow("");
		EventCenter.getInstance().subscribe(OMConnectionProgressEvent.class, new OMEventReceiver<OMConnectionProgressEvent>()
		{
			@Override
			public void onEvent(OMConnectionProgressEvent event)
			{
				if (event.getStatus() == EnumConnectionStatus.LOGIN_FAILED)
					mLoginFailedCodes.add(event.getStatusCode());
			}
		});
	}

	@After
	public void tearDown()
	{
		mGateway.stop();
	}

	/** The host starts the SDK with its key and activates it with the token. */
	void startActivated(String token) throws Exception
	{
		SolleVel.initialize("host-key-1", mFlow.ctx);
		mFlow.attach();
		ActivationServerTest.activate(token);
	}

	/** The host hands in the user's login. */
	void user(String prefix, String name, String password) throws Exception
	{
		SolleVel.getSMCCredentialManager().setDefaultCredentials(new SMCCredential(prefix, name, password, "corp.example"));
	}

	/** A scan finds the directory's network, the SDK joins it and, behind the gateway, logs in. */
	void connect(String ssid) throws Exception
	{
		mFlow.scan(ssid, "[ESS]");
		mFlow.waitFor(EnumConnectionStatus.CONNECTING);
		mFlow.linkUp(ssid, mFlow.joined().networkId);
		mFlow.waitFor(EnumConnectionStatus.LOGGING_IN);
	}

	boolean amIOnPasses()
	{
		return TestAmIOn.test(Config.getInstance(mFlow.ctx).getAmIOnList(), null) == TestAmIOn.INTERNET_STATUS.CONNECTED;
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
