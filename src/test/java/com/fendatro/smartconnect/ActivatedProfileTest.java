package com.fendatro.smartconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fendatro.smartconnect.connection.SMCWiFiNetwork;
import com.sollevel.cmpolicy.CMPolicyManager;
import com.sollevel.conn.ConnectFlow;
import com.sollevel.constants.EnumConnectionStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The activated profile takes effect in the same run: its directory, its policy and its settings.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivatedProfileTest extends ActivationServerTest
{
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
