package com.sollevel.themis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The cache keeps a response as its JSON string; reading it back must give the same rating.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemisAPResponseTest {

    @Test
    public void cachedJsonReadsBackTheWholeRating() {
        ThemisAPResponse response = new ThemisAPResponse(ThemisAPResponse.Source.REST);
        response.mSSID = "CafeNet";
        response.mMinSignalStrength = -72;
        response.setKronosState(ThemisAPResponse.EnumKronosState.doNotUse);
        response.setProfileRestricted(1);
        response.setIsMobile(true);
        ThemisNetworksResponse network = new ThemisNetworksResponse();
        network.mType = "hotspot";
        network.setPredictedSuccess(85);
        network.mProbe = 1;
        response.getThemisNetworksResponse().add(network);
        response.qoe.setUploadSpeed(2000);
        response.qoe.setDownloadSpeed(8000);
        response.qoe.setLatency(30);
        response.qoe.setPacketLoss(1);

        ThemisAPResponse cached = ThemisAPResponse.parseJson(response.getJsonString());

        assertEquals(ThemisAPResponse.Source.CACHE, cached.getSource());
        assertEquals(-72, cached.mMinSignalStrength);
        assertFalse(cached.canUse());
        assertEquals(1, cached.getProfileRestricted());
        assertTrue(cached.isMobile());
        assertEquals(1, cached.getThemisNetworksResponse().size());
        assertEquals("hotspot", cached.getThemisNetworksResponse().get(0).mType);
        assertEquals(85, cached.getThemisNetworksResponse().get(0).getPredictedSuccess());
        assertEquals(1, cached.getThemisNetworksResponse().get(0).mProbe);
        assertEquals(8000, cached.qoe.getDownloadSpeed());
        assertEquals(2000, cached.qoe.getUploadSpeed());
        assertEquals(30, cached.qoe.getLatency());
        assertEquals(1, cached.qoe.getPacketLoss());
    }
}
