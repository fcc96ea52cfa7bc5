package com.sollevel.osplugin.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * Location through Google Play services' fused location provider.
 */
@SuppressLint("MissingPermission")
public class GooglePlayLocationService extends BaseLocationService
{
    private final GoogleApiClient mClient;

    private final LocationListener mListener = new LocationListener()
    {
        @Override
        public void onLocationChanged(Location location)
        {
            onNewLocation(location);
        }
    };

    public GooglePlayLocationService(Context context)
    {
        mClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API).build();
    }

    /** Blocks until the client is connected; runs on LocationHelper's handler thread. */
    @Override
    public void connect()
    {
        mClient.blockingConnect();
    }

    @Override
    public void registerUpdates(boolean monoUpdate)
    {
        LocationRequest request = LocationRequest.create().setPriority(mPriority).setInterval(mInterval)
                .setFastestInterval(mFastestInterval).setSmallestDisplacement(mSmallestDisplacement);
        if (monoUpdate)
            request.setNumUpdates(1);
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        LocationServices.FusedLocationApi.requestLocationUpdates(mClient, request, mListener, looper);
    }

    @Override
    public void unregisterUpdates()
    {
        LocationServices.FusedLocationApi.removeLocationUpdates(mClient, mListener);
    }

    @Override
    public Location getLastLocation()
    {
        return mClient.isConnected() ? LocationServices.FusedLocationApi.getLastLocation(mClient) : null;
    }
}
