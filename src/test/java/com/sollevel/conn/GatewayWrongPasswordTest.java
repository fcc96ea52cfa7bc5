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

/** A wrong password: LOGIN_FAILED with the gateway's code (17000 + 100). */
@RunWith(RobolectricTestRunner.class)
public class GatewayWrongPasswordTest extends GatewayFlow
{
	@Test
	public void wrongPasswordFailsWithTheGatewaysCode() throws Exception
	{
		user("ACA", "alice", "wrong");
		final List<Integer> codes = new ArrayList<Integer>();
		EventCenter.getInstance().subscribe(OMConnectionProgressEvent.class, new OMEventReceiver<OMConnectionProgressEvent>()
		{
			@Override
			public void onEvent(OMConnectionProgressEvent event)
			{
				if (event.getStatus() == EnumConnectionStatus.LOGIN_FAILED)
					codes.add(event.getStatusCode());
			}
		});
		connect();
		mFlow.waitFor(EnumConnectionStatus.LOGIN_FAILED);
		assertEquals(List.of(17100), codes);
		assertTrue(mGateway.sessions().isEmpty());
	}
}
