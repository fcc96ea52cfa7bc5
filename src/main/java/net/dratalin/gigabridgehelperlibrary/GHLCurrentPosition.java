package net.dratalin.gigabridgehelperlibrary;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device position from the last fix the location providers hold. Latitude and longitude stay
 * as given (0 means no fix) while no provider has one or the location permission is missing.
 */
public class GHLCurrentPosition {

    public Location location;
    public double latitude;
    public double longitude;

    public GHLCurrentPosition(Location location, double latitude, double longitude) {
        this.location = location;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Takes the newest last-known fix of the GPS and network providers.
     *
     * @return the fix, or the location given to the constructor when there is none
     */
    public Location getLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return location;
        }
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                Location fix = locationManager.getLastKnownLocation(provider);
                if (fix != null && (location == null || fix.getTime() > location.getTime())) {
                    location = fix;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
        return location;
    }
}
