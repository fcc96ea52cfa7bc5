package com.fendatro.smartconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fendatro.smartconnect.activation.SMCActivation;
import com.fendatro.smartconnect.connection.SMCWiFiNetwork;
import com.sollevel.cmpolicy.CMPolicyManager;
import com.sollevel.conn.ConnectFlow;
import com.sollevel.constants.EnumConnectionStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import activation.ActivationServer;

/**
 * The activated profile takes effect in the same run: its directory, its policy and its settings.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivatedProfileTest
{
	private final ActivationServer mServer;

	public ActivatedProfileTest() throws Exception
	{
		mServer = new ActivationServer(new File(System.getProperty("stub.data")));
	}

	@After
	public void stopServer()
	{
		mServer.stop();
	}

	/** The host activates the started SDK with a token; returns once the listener heard the end. */
	public static void activate(String token) throws Exception
	{
		final List<String> calls = new ArrayList<String>();
		new SMCActivation(token).activate(new SMCActivation.ISCActivationListener()
		{
			public void onPostProgress() { }
			public void onSuccess() { calls.add("success"); }
			public void onFail(int code, String text) { calls.add("fail " + code); }
		});
		for (int i = 0; i < 500 && calls.isEmpty(); i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("success"), calls);
	}

	@Test
	public void directoryNetworkIsJoinedAndPolicyAppliesRightAfterActivation() throws Exception
	{
		ConnectFlow flow = new ConnectFlow("");
		SolleVel.initialize("test-sdk-key", flow.ctx);
		flow.attach();
		assertTrue(SolleVel.getConnectionManager().enableAutoConnect(true));
		activate("TKN-4711-DEMO");

		assertEquals("&policyid=CMP_1_1", CMPolicyManager.getInstance().getPolicyIds());
		assertEquals("Acme", CMPolicyManager.getInstance().getProbeExcludedManufacturers().get(0).getName());
		SMCWiFiNetwork corp = flow.scan("CorpGuest", "[ESS]");
		assertTrue(corp.isIpassNetwork());
		assertEquals("GIS", corp.getAccessType());
		flow.waitFor(EnumConnectionStatus.CONNECTING);
		assertEquals("\"CorpGuest\"", flow.joined().SSID);
	}
}
