package net.dratalin.wlanservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import net.dratalin.gigabridgehelperlibrary.GHLWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hotspot finder opens the map page at the device position. */
@RunWith(RobolectricTestRunner.class)
public class HotspotFinderTest {

    private Intent openFinder() {
        HotspotFinderActivity finder = Robolectric.buildActivity(HotspotFinderActivity.class).setup().get();
        Intent map = shadowOf(finder).getNextStartedActivity();
        assertEquals(GHLWebViewActivity.class.getName(), map.getComponent().getClassName());
        return map;
    }

    @Test
    public void mapOpensAtTheLastFix() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(48.1);
        fix.setLongitude(11.5);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);

        assertEquals("https://hsf.fendatro.com/current-location?latitude=48.1&longitude=11.5",
                openFinder().getStringExtra("URL"));
    }

    @Test
    public void mapFallsBackToFixedCoordinatesWithoutAFix() {
        Intent map = openFinder();
        assertEquals("https://hsf.fendatro.com/current-location?latitude=52.5776037&longitude=13.3064228",
                map.getStringExtra("URL"));
        assertEquals("", map.getStringExtra("POSTSTRING"));
    }
}
