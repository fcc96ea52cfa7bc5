package com.fendatro.smartconnect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fendatro.smartconnect.activation.SMCActivation;

import org.junit.After;
import org.junit.Before;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import activation.ActivationServer;

/** Base of the tests that activate the started SDK against the activation stand-in. */
public abstract class ActivationServerTest
{
	private ActivationServer mServer;

	@Before
	public void startServer() throws Exception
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
}
