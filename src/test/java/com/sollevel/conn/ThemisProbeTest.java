package com.sollevel.conn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowScanResult.newInstance;

import android.net.wifi.WifiConfiguration;
import android.os.Looper;

import com.fendatro.smartconnect.SolleVel;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.data.ApplicationPrefs;
import com.sollevel.demeter.DemeterCollectorStub;
import com.sollevel.demeter.DemeterTests;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMThemisProbeDoneEvent;
import com.sollevel.networksvc.NetworkService;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.themis.ThemisAPResponse;
import com.sollevel.themis.ThemisEcdhKeyExchanger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.SimpleResolver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import amion.AmIOnServer;
import kronos.KronosDnsServer;
import kronos.KronosRatings;
import kronos.KronosRestServer;

/**
 * Themis probe: a network that Themis' rating marks for probing ("pb" 1) is joined by itself while
 * nothing else is connected, tested for the internet, reported and left; once a day at most.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemisProbeTest extends AmIOnServerTest
{
	@Test
	public void ratedNetworkIsProbedOnceADay_userConnectAbortsAProbe() throws Exception
	{
		mServer = new AmIOnServer(0);
		ConnectFlow flow = new ConnectFlow(mServer.url("/generate_204"));
		File data = File.createTempFile("hotspots", ".json");
		Files.write(data.toPath(), ("{\"dncs\": 0, \"networks\": {"
				+ "\"CafeNet\": {\"mss\": -80, \"as\": [{\"t\": \"hotspot\", \"ps\": 85, \"pb\": 1}]},"
				+ "\"Harbour\": {\"mss\": -80, \"as\": [{\"t\": \"hotspot\", \"ps\": 60, \"pb\": 1}]}}}")
				.getBytes(StandardCharsets.UTF_8));
		KronosRatings ratings = new KronosRatings(data.getPath());
		KronosDnsServer dns = new KronosDnsServer("kronos.example", ratings);
		KronosRestServer rest = new KronosRestServer(ratings);
		final LinkedBlockingQueue<OMThemisProbeDoneEvent> probes = new LinkedBlockingQueue<>();
		DemeterCollectorStub collector = new DemeterCollectorStub();
		try
		{
			SimpleResolver resolver = new SimpleResolver("127.0.0.1");
			resolver.setPort(dns.getPort());
			Lookup.setDefaultResolver(resolver);
			ApplicationPrefs.getInstance(flow.ctx).setActivatedState(2);
			SolleVel.initialize("test-sdk-key", flow.ctx);
			flow.attach();
			DemeterTests demeter = new DemeterTests(flow.ctx);
			for (int i = 0; i < 300 && !ThemisEcdhKeyExchanger.getInstance(flow.ctx).hasKey(); i++)
				Thread.sleep(100);
			EventCenter.getInstance().subscribe(OMThemisProbeDoneEvent.class, new OMEventReceiver<OMThemisProbeDoneEvent>()
			{
				@Override
				public void onEvent(OMThemisProbeDoneEvent event)
				{
					probes.add(event);
				}
			});

			// rated with pb 1: probed, the am-I-on page answers, the network is left again
			flow.scan("CafeNet", "[ESS]");
			WifiConfiguration joined = flow.joined();
			assertEquals("\"CafeNet\"", joined.SSID);
			flow.linkUp("CafeNet", joined.networkId, false);
			OMThemisProbeDoneEvent done = probes.poll(30, TimeUnit.SECONDS);
			assertEquals(OMThemisProbeDoneEvent.ProbeCompletionType.SUCCESSFUL, done.getCompletionType());
			assertTrue(done.getSessionId(), done.getSessionId().startsWith("0P" + ApplicationPrefs.getInstance(flow.ctx).getClientID()));
			assertTrue(flow.wm.getConfiguredNetworks().isEmpty());
			JSONObject active = demeter.upload(collector, "active");
			assertEquals("probe", active.getJSONObject("start").getString("cs"));
			assertEquals(done.getSessionId(), active.getJSONObject("start").getString("bsid"));

			// a second access point of it: both are rated and cached, and no second probe the same day
			NetworkService service = NetworkService.getInstance(flow.ctx);
			service.updateScanResults(Arrays.asList(newInstance("CafeNet", "00:11:22:33:44:55", "[ESS]", -50, 2412),
					newInstance("CafeNet", "00:11:22:33:44:66", "[ESS]", -60, 2412)));
			List<WiFiNetwork> cafe = service.getOMNetwork("CafeNet").getWifiNetworks();
			assertEquals(2, cafe.size());
			for (int i = 0; i < 300 && cafe.get(1).getThemisRankingStatus() != 2; i++)
				Thread.sleep(100);
			assertEquals(85, cafe.get(1).getThemisDerivedConfidence());
			cafe.get(0).setThemisNetworksResponse(flow.ctx, null);
			service.updateThemisResponseFromCache(cafe.get(0));
			assertEquals(ThemisAPResponse.Source.CACHE, cafe.get(0).getThemisDataSource());
			Thread.sleep(1000);
			assertFalse(flow.cm.isThemisProbeInProgress());
			assertTrue(probes.isEmpty());

			// the user connects while another network is probed: the probe is aborted, then the user's connection made
			flow.scan("Harbour", "[ESS]");
			for (int i = 0; i < 300 && !flow.cm.isThemisProbeInProgress(); i++)
				Thread.sleep(100);
			assertTrue(flow.cm.isThemisProbeInProgress());
			assertTrue(flow.cm.initiateConnection(EnumConnectionMode.USER_CONN, service.getNetwork("Lounge", "Open")));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			flow.waitFor(EnumConnectionStatus.CONNECTING);
			done = probes.poll(30, TimeUnit.SECONDS);
			assertEquals(OMThemisProbeDoneEvent.ProbeCompletionType.ABORTED, done.getCompletionType());
			assertEquals("Harbour", done.getProbingNetwork().mSsid);
		}
		finally
		{
			collector.stop();
			dns.stop();
			rest.stop();
		}
	}
}
