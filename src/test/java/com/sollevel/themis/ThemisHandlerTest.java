package com.sollevel.themis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.ScanResult;

import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMFindThemisStatusEvent;
import com.sollevel.events.OMFindThemisStatusResultEvent;
import com.sollevel.networksvc.NetworkService;
import com.sollevel.receiver.OMEventReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.SimpleResolver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import kronos.KronosDnsServer;
import kronos.KronosRatings;
import kronos.KronosRestServer;

/**
 * The Themis rating of the networks a scan shows: NetworkService hands them to ThemisHandler,
 * which asks Themis over DNS (the device is on mobile data) and the answers land on the networks.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemisHandlerTest {

    private Context mContext;
    private KronosDnsServer mDnsServer;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        mContext.getSharedPreferences("ApplicationPrefs", Context.MODE_PRIVATE).edit()
                .putInt("app_activated_state", 2).commit();
        startDnsServer(new KronosRatings("stubs/kronos/hotspots.json"));
    }

    /** The Themis DNS stand-in as the resolver, and a session key with it. */
    private void startDnsServer(KronosRatings ratings) throws Exception {
        mDnsServer = new KronosDnsServer("kronos.example", ratings);
        SimpleResolver resolver = new SimpleResolver("127.0.0.1");
        resolver.setPort(mDnsServer.getPort());
        Lookup.setDefaultResolver(resolver);
        ThemisEcdhKeyExchanger exchanger = ThemisEcdhKeyExchanger.getInstance(mContext);
        exchanger.renewThemisKey();
        for (int i = 0; i < 300 && !exchanger.hasKey(); i++)
            Thread.sleep(100);
        assertTrue(exchanger.hasKey());
    }

    @After
    public void tearDown() throws Exception {
        mDnsServer.stop();
    }

    private static ScanResult scan(String ssid, String bssid, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.capabilities = "[ESS]";
        result.level = level;
        return result;
    }

    private WiFiNetwork network(String ssid) {
        return NetworkService.getInstance(mContext).getOMNetwork(ssid).getWifiNetworks().get(0);
    }

    private void waitForRating(String... ssids) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            boolean rated = true;
            for (String ssid : ssids)
                rated &= network(ssid).getThemisRankingStatus() == 2;
            if (rated)
                return;
            Thread.sleep(100);
        }
    }

    @Test
    public void scannedNetworksGetTheirThemisRating() throws Exception {
        List<ScanResult> results = new ArrayList<>();
        results.add(scan("CafeNet", "00:23:6f:28:7d:31", -70));
        results.add(scan("CafeNet", "00:23:6f:28:7d:32", -50));
        results.add(scan("Unrated", "0a:0b:0c:0d:0e:31", -60));
        NetworkService.getInstance(mContext).updateScanResults(results);
        waitForRating("CafeNet", "Unrated");

        WiFiNetwork cafe = network("CafeNet");
        assertEquals(2, cafe.getThemisRankingStatus());
        assertTrue(cafe.isThemisDefinedNetwork());
        assertEquals(85, cafe.getThemisDerivedConfidence());
        assertEquals(ThemisAPResponse.Source.DNS, cafe.getThemisDataSource());
        assertEquals(8000, cafe.getThemisQoEDownloadSpeed());
        WiFiNetwork unrated = network("Unrated");
        assertEquals(2, unrated.getThemisRankingStatus());
        assertTrue(unrated.hasEmptyThemisNetworksResponse());
        assertFalse(unrated.isThemisDefinedNetwork());

        // the answer is cached: a network seen again later gets it from the cache
        cafe.setThemisNetworksResponse(mContext, null);
        NetworkService.getInstance(mContext).updateThemisResponseFromCache(cafe);
        assertEquals(ThemisAPResponse.Source.CACHE, cafe.getThemisDataSource());
        assertEquals(85, cafe.getThemisDerivedConfidence());
    }

    @Test
    public void aStrongerAccessPointOfARatedNetworkIsRatedAndCachedToo() throws Exception {
        NetworkService service = NetworkService.getInstance(mContext);
        service.updateScanResults(Collections.singletonList(scan("TrainWiFi", "00:23:6f:28:bb:07", -70)));
        waitForRating("TrainWiFi");
        // asked within the second of the DNS query, REST answers
        KronosRestServer restServer = new KronosRestServer(new KronosRatings("stubs/kronos/hotspots.json"));
        try {
            service.updateScanResults(Arrays.asList(scan("TrainWiFi", "00:23:6f:28:bb:07", -70), scan("TrainWiFi", "00:23:6f:28:bb:08", -50)));
            List<WiFiNetwork> train = service.getOMNetwork("TrainWiFi").getWifiNetworks();
            assertEquals("00236F28BB08", train.get(0).mStrippedBssid);
            for (int i = 0; i < 300 && (train.get(0).getThemisRankingStatus() != 2 || train.get(1).getThemisRankingStatus() != 2); i++)
                Thread.sleep(100);
            for (WiFiNetwork network : train) {
                assertEquals(2, network.getThemisRankingStatus());
                assertEquals(40, network.getThemisDerivedConfidence());
            }
            // both access points are cached
            train.get(0).setThemisNetworksResponse(mContext, null);
            service.updateThemisResponseFromCache(train.get(0));
            assertEquals(ThemisAPResponse.Source.CACHE, train.get(0).getThemisDataSource());
        } finally {
            restServer.stop();
        }
    }

    /** Asks for the Themis status of the network and waits for the answer. */
    private static OMFindThemisStatusResultEvent findStatus(WiFiNetwork network) throws InterruptedException {
        final LinkedBlockingQueue<OMFindThemisStatusResultEvent> results = new LinkedBlockingQueue<>();
        OMEventReceiver<OMFindThemisStatusResultEvent> receiver = new OMEventReceiver<OMFindThemisStatusResultEvent>() {
            @Override
            public void onEvent(OMFindThemisStatusResultEvent event) {
                results.add(event);
            }
        };
        EventCenter.getInstance().subscribe(OMFindThemisStatusResultEvent.class, receiver);
        try {
            EventCenter.getInstance().broadcast(new OMFindThemisStatusEvent(network));
            return results.poll(30, TimeUnit.SECONDS);
        } finally {
            EventCenter.getInstance().unsubscribe(receiver);
        }
    }

    @Test
    public void statusOfOneNetworkIsFoundOnDemand() throws Exception {
        // known to the registry but not rated yet (a scan does not ask for it again)
        WiFiNetwork train = NetworkService.getInstance(mContext).getNetwork("TrainWiFi", "Open");
        train.setThemisRankingStatus(2);
        NetworkService.getInstance(mContext).updateScanResults(Collections.singletonList(scan("TrainWiFi", "00:23:6f:28:7d:41", -60)));

        OMFindThemisStatusResultEvent result = findStatus(train);
        assertTrue(result.isFound());
        assertEquals(ThemisAPResponse.Source.DNS, train.getThemisDataSource());
        assertTrue(train.isThemisDefinedNetwork());
        assertTrue(train.isMovingNetwork());
        assertEquals(40, train.getThemisDerivedConfidence());

        // asked again, it comes from the cache
        assertTrue(findStatus(train).isFound());
        assertEquals(ThemisAPResponse.Source.CACHE, train.getThemisDataSource());

        // a network no scan showed a BSSID for cannot be asked for
        WiFiNetwork unseen = NetworkService.getInstance(mContext).getNetwork("NeverScanned", "Open");
        assertFalse(findStatus(unseen).isFound());
    }

    @Test
    public void serverDoNotCallSecondsHoldBackTheNextQueries() throws Exception {
        File data = File.createTempFile("hotspots", ".json");
        Files.write(data.toPath(), new String(Files.readAllBytes(new File("stubs/kronos/hotspots.json").toPath()),
                StandardCharsets.UTF_8).replace("\"dncs\": 0", "\"dncs\": 600").getBytes(StandardCharsets.UTF_8));
        KronosRatings ratings = new KronosRatings(data.getPath());
        mDnsServer.stop();
        startDnsServer(ratings);
        KronosRestServer restServer = new KronosRestServer(ratings);
        try {
            NetworkService service = NetworkService.getInstance(mContext);
            service.updateScanResults(Collections.singletonList(scan("CafeNet", "00:23:6f:28:7d:51", -60)));
            waitForRating("CafeNet");
            assertEquals(ThemisAPResponse.Source.DNS, network("CafeNet").getThemisDataSource());

            // DNS said not to call for 600 s: REST answers
            service.updateScanResults(Collections.singletonList(scan("TrainWiFi", "00:23:6f:28:7d:52", -60)));
            waitForRating("TrainWiFi");
            assertEquals(ThemisAPResponse.Source.REST, network("TrainWiFi").getThemisDataSource());

            // and then REST as well: the network stays unrated
            service.updateScanResults(Collections.singletonList(scan("Unrated", "0a:0b:0c:0d:0e:51", -60)));
            Thread.sleep(2000);
            assertEquals(-1, network("Unrated").getThemisRankingStatus());
        } finally {
            restServer.stop();
        }
    }
}
