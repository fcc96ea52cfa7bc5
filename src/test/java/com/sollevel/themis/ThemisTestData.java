package com.sollevel.themis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

/** AP requests, and the rating the Kronos stand-ins give (stubs/kronos/hotspots.json). */
public class ThemisTestData {

    public static ThemisAPRequest request(String ssid, boolean open, String... bssids) {
        ThemisAPRequest request = new ThemisAPRequest();
        request.mSsid = ssid;
        request.mIsOpen = open;
        request.mBSSIDList.addAll(Arrays.asList(bssids));
        return request;
    }

    /** The two responses to CafeNet (00236F287D01, 00236F287D02) and Unrated, from the source. */
    public static void assertRated(List<ThemisAPResponse> responses, ThemisAPResponse.Source source) {
        assertEquals(2, responses.size());
        ThemisAPResponse cafe = responses.get(0);
        assertEquals(source, cafe.getSource());
        assertEquals("CafeNet", cafe.mSSID);
        assertEquals(Arrays.asList("00236F287D01", "00236F287D02"), cafe.mBSSIDList);
        assertEquals(-80, cafe.mMinSignalStrength);
        assertEquals("hotspot", cafe.getThemisNetworksResponse().get(0).mType);
        assertEquals(85, cafe.getThemisNetworksResponse().get(0).getPredictedSuccess());
        assertEquals(1, cafe.getThemisNetworksResponse().get(0).mProbe);
        assertTrue(cafe.canUse());
        assertEquals(8000, cafe.qoe.getDownloadSpeed());
        assertEquals(30, cafe.qoe.getLatency());
        ThemisAPResponse unrated = responses.get(1);
        assertEquals("Unrated", unrated.mSSID);
        assertTrue(unrated.getThemisNetworksResponse().isEmpty());
    }
}
