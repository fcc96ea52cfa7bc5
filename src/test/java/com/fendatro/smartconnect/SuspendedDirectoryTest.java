package com.fendatro.smartconnect;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.sollevel.conn.ConnectFlow;
import com.sollevel.data.Config;
import com.sollevel.data.IpassNwListStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A suspended SDK uses no network directory; resumed, it uses the installed one again. */
@RunWith(RobolectricTestRunner.class)
public class SuspendedDirectoryTest extends ActivationServerTest
{
	@Test
	public void suspendUnloadsTheDirectoryAndResumeLoadsItAgain() throws Exception
	{
		ConnectFlow flow = new ConnectFlow("");
		SolleVel.initialize("test-sdk-key", flow.ctx);
		activate("TKN-4711-DEMO");
		IpassNwListStore store = IpassNwListStore.getInstance(flow.ctx);
		assertNotNull(store.getNetworkRecord("CorpGuest", "Open"));

		SolleVel.suspend();
		assertNull(store.getNetworkRecord("CorpGuest", "Open"));
		assertNull(Config.getInstance(flow.ctx).getDirectoryRecord("1"));

		SolleVel.resume();
		assertNotNull(store.getNetworkRecord("CorpGuest", "Open"));
		assertNotNull(Config.getInstance(flow.ctx).getDirectoryRecord("1"));
	}
}
