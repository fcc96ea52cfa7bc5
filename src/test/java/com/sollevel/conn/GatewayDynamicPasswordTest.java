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

/** A dynamic credential stored by activation: the gateway accepts its password. */
@RunWith(RobolectricTestRunner.class)
public class GatewayDynamicPasswordTest extends GatewayFlow
{
	@Test
	public void dynamicCredentialStoredByActivationIsAccepted() throws Exception
	{
		ActivationServer activation = new ActivationServer(mStubs);
		try
		{
			SolleVel.initialize("host-key-1", mFlow.ctx);
			final List<String> done = new ArrayList<String>();
			new SMCActivation("TKN-4712-DYN").activate(new SMCActivation.ISCActivationListener()
			{
				public void onPostProgress()
				{
				}

				public void onSuccess()
				{
					done.add("success");
				}

				public void onFail(int code, String text)
				{
					done.add("fail " + code);
				}
			});
			for (int i = 0; i < 500 && done.isEmpty(); i++)
			{
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			assertEquals(List.of("success"), done);
		}
		finally
		{
			activation.stop();
		}
		assertEquals("AUTH-5511", UserPref.getInstance(mFlow.ctx).getAuthToken());
		mFlow.setAmIOnUrl(GatewayServer.url("/generate_204"));
		connect();
		mFlow.waitFor(EnumConnectionStatus.CONNECTED);
		assertTrue(mGateway.sessions().containsValue("dyn.user@corp.example"));
	}
}
