package com.sollevel.conn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMConnectionProgressEvent;
import com.sollevel.receiver.OMEventReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A wrong password: LOGIN_FAILED with the gateway's code (17000 + 100). */
@RunWith(RobolectricTestRunner.class)
public class GatewayWrongPasswordTest extends GatewayFlow
{
	@Test
	public void wrongPasswordFailsWithTheGatewaysCode() throws Exception
	{
		activate("TKN-4711-DEMO");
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
