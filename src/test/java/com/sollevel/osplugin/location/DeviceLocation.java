package com.sollevel.osplugin.location;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/** Test helper: the device's location side, played through ShadowLocationManager. */
public final class DeviceLocation {

    /** Location permitted, with the GPS and network providers on. */
    public static LocationManager enable(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        return manager;
    }

    /** Once something listens for updates, the device reports a GPS fix there. */
    public static void fix(LocationManager manager, double latitude, double longitude) throws InterruptedException {
        for (int i = 0; i < 500 && shadowOf(manager).getLocationUpdateListeners().isEmpty(); i++)
            Thread.sleep(20);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
    }
}
