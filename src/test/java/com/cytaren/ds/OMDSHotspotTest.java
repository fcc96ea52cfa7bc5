package com.cytaren.ds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sollevel.data.DsPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.util.Locale;

/** The hotspot SDK wrapper keeps its device id and gives the registration strings. */
@RunWith(RobolectricTestRunner.class)
public class OMDSHotspotTest {

    @Test
    public void keepsItsDeviceIdAndGivesTheRegistrationStrings() throws Exception {
        Application ctx = RuntimeEnvironment.getApplication();
        OMDSHotspot hotspot = new OMDSHotspot(ctx);
        // the init flag is per process; a reinit initialises the SDK for this instance
        hotspot.reinitHotspot(ctx);
        String deviceId = DsPref.getPrefDeviceId(ctx);
        assertNotNull(deviceId);
        assertTrue(hotspot.isHotSpotInitialized());

        assertEquals("00000000000000000000000000000000", hotspot.hotspotTypeStrEncoded());
        assertEquals(Locale.getDefault().getCountry(), hotspot.hotspotCountryCodeEncoded());
        String key = URLDecoder.decode(hotspot.hotspotEncKeyStrEncoded(), "UTF-8");
        assertFalse(key.isEmpty() || key.contains("\n"));
        assertNotNull(hotspot.hotspotSigEncoded());
        String uuid = hotspot.hotspotUuid();

        // a new start reuses the stored device id, so the device keeps its uuid
        hotspot.reinitHotspot(ctx);
        assertEquals(deviceId, DsPref.getPrefDeviceId(ctx));
        assertEquals(uuid, URLDecoder.decode(hotspot.hotspotUuidEncoded(), "UTF-8"));
    }
}
