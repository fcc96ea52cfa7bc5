package com.sollevel.conn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMConnectionProgressEvent;
import com.sollevel.receiver.OMEventReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A wrong password: LOGIN_FAILED with the gateway's code (17000 + 100), which the login's entry of
 * the connection's accumulator (what Demeter's auth attempt reads) carries with its result and end.
 */
@RunWith(RobolectricTestRunner.class)
public class GatewayWrongPasswordTest extends GatewayFlow
{
	@Test
	public void wrongPasswordFailsWithTheGatewaysCode() throws Exception
	{
		startActivated("TKN-4711-DEMO");
		final AtomicReference<OMAccumulator> failed = new AtomicReference<OMAccumulator>();
		EventCenter.getInstance().subscribe(OMConnectionProgressEvent.class, new OMEventReceiver<OMConnectionProgressEvent>()
		{
			@Override
			public void onEvent(OMConnectionProgressEvent event)
			{
				if (event.getStatus() == EnumConnectionStatus.LOGIN_FAILED)
					failed.set(event.getAccumulator());
			}
		});
		user("ACA", "alice", "wrong");
		connect("CorpGuest");
		mFlow.waitFor(EnumConnectionStatus.LOGIN_FAILED);
		assertEquals(List.of(17100), mLoginFailedCodes);
		assertTrue(mGateway.sessions().isEmpty());
		OMAccumulator login = failed.get().getAccumulator("Authentication").getAccumulator("Login");
		assertEquals("GIS", login.getValue("accessProcedure"));
		assertEquals("0", login.getValue("connectionStatus"));
		assertEquals("17100", login.getValue("connectionStatusCode"));
		assertTrue(Long.parseLong(login.getValue("ConnectionEndTimeMillis")) >= Long.parseLong(login.getValue("loginStartTimeMillis")));
	}
}
