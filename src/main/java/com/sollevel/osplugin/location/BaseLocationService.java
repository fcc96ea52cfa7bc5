package com.sollevel.osplugin.location;

import android.location.Location;

import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMLocationEvent;

/**
 * A source of location fixes. The last fix is kept in the public fields, and each new fix is
 * broadcast as an OMLocationEvent.
 */
public abstract class BaseLocationService
{
    public String mLatitude;
    public String mLongitude;
    public String mProvider;
    public float mAccuracy;
    public long mAge;
    public double mAltitude;
    public float mBearing;
    public float mSpeed;

    protected float mSmallestDisplacement = 0;
    protected long mFastestInterval = 30 * 1000;
    protected long mInterval = 60 * 1000;
    protected int mPriority = LocationUtil.getLocationPriority(null);
    private long mLocationRetrievalTime = 0;

    public void connect()
    {
    }

    public abstract void registerUpdates(boolean monoUpdate);

    public abstract void unregisterUpdates();

    public abstract Location getLastLocation();

    public void setSmallDisplacement(float meter)
    {
        mSmallestDisplacement = meter;
    }

    public void setFastestInterval(long fastestInterval)
    {
        mFastestInterval = fastestInterval;
    }

    public void setInterval(long interval)
    {
        mInterval = interval;
    }

    public void setPriority(int priority)
    {
        mPriority = priority;
    }

    /** When the last fix arrived (System.currentTimeMillis), 0 before the first. */
    public long getLocationRetrievalTime()
    {
        return mLocationRetrievalTime;
    }

    /** Keeps a new fix and broadcasts it. */
    protected void onNewLocation(Location location)
    {
        if (location == null)
            return;
        mLocationRetrievalTime = System.currentTimeMillis();
        mLatitude = String.valueOf(location.getLatitude());
        mLongitude = String.valueOf(location.getLongitude());
        mProvider = location.getProvider();
        mAccuracy = location.getAccuracy();
        mAge = mLocationRetrievalTime - location.getTime();
        mAltitude = location.getAltitude();
        mBearing = location.getBearing();
        mSpeed = location.getSpeed();
        EventCenter.getInstance().broadcast(new OMLocationEvent(mLatitude, mLongitude, mProvider,
                mLocationRetrievalTime, mAccuracy, mAge, mAltitude, mBearing, mSpeed));
    }
}
