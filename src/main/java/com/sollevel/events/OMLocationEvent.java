package com.sollevel.events;

/**
 * A location fix.
 */
public class OMLocationEvent extends OMEvent {

    private final String mLatitude;
    private final String mLongitude;
    private final String mProvider;
    private final long mTime;
    private final float mAccuracy;
    private final long mAge;
    private final double mAltitude;
    private final float mBearing;
    private final float mSpeed;

    public OMLocationEvent(String latitude, String longitude, String provider, long time, float accuracy, long age,
                           double altitude, float bearing, float speed) {
        mLatitude = latitude;
        mLongitude = longitude;
        mProvider = provider;
        mTime = time;
        mAccuracy = accuracy;
        mAge = age;
        mAltitude = altitude;
        mBearing = bearing;
        mSpeed = speed;
    }

    public String getLat() {
        return mLatitude;
    }

    public String getLong() {
        return mLongitude;
    }

    public String getProvider() {
        return mProvider;
    }

    public float getAccuracy() {
        return mAccuracy;
    }

    public long getAge() {
        return mAge;
    }

    public double getAltitude() {
        return mAltitude;
    }

    public float getBearing() {
        return mBearing;
    }

    public float getSpeed() {
        return mSpeed;
    }
}
