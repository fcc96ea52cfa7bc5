package com.sollevel.osplugin.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.location.LocationRequest;

/**
 * Location through the platform's LocationManager, used where Google Play services is missing.
 * Runs on the caller's looper (LocationHelper's handler thread).
 */
@SuppressLint("MissingPermission")
public class LegacyLocationService extends BaseLocationService
{
    private final LocationManager mLocationManager;

    private final LocationListener mListener = new LocationListener()
    {
        @Override
        public void onLocationChanged(Location location)
        {
            onNewLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
        {
        }

        @Override
        public void onProviderEnabled(String provider)
        {
        }

        @Override
        public void onProviderDisabled(String provider)
        {
        }
    };

    public LegacyLocationService(Context context)
    {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private String getProvider()
    {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(mPriority == LocationRequest.PRIORITY_HIGH_ACCURACY ? Criteria.ACCURACY_FINE
                : Criteria.ACCURACY_COARSE);
        String provider = mLocationManager.getBestProvider(criteria, true);
        return provider != null ? provider : LocationManager.PASSIVE_PROVIDER;
    }

    @Override
    public void registerUpdates(boolean monoUpdate)
    {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        if (monoUpdate)
            mLocationManager.requestSingleUpdate(getProvider(), mListener, looper);
        else
            mLocationManager.requestLocationUpdates(getProvider(), mInterval, mSmallestDisplacement, mListener, looper);
    }

    @Override
    public void unregisterUpdates()
    {
        mLocationManager.removeUpdates(mListener);
    }

    /** The newest last known fix of all providers. */
    @Override
    public Location getLastLocation()
    {
        Location best = null;
        for (String provider : mLocationManager.getProviders(true))
        {
            Location location = mLocationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime()))
                best = location;
        }
        return best;
    }
}
