/*
 * Picks a location back end when first built (Play services when available, otherwise the legacy
 * service) and sends connect, register and unregister requests to one background HandlerThread.
 * Those requests therefore run one at a time and in the order they were sent. register answers in
 * one of two ways. If the service's last fix is no more than two minutes old and no update is
 * forced, it answers from the fields cached on the service: it fills the "locationInfo"
 * accumulator and broadcasts an OMLocationEvent on the caller's thread. Otherwise it queues a real
 * request. Other components can trigger register by broadcasting an OMLocationRequestEvent, and
 * the setters pass their values straight through to the chosen service.
 */
package com.sollevel.osplugin.location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.sollevel.accumulator.DataAccumulator;
import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.accumulator.OMLeafAccumulator;
import com.sollevel.constants.EnumLocationPriority;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMLocationRequestEvent;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.events.OMLocationEvent;
import com.sollevel.permissions.RuntimePermissionHelper;
import com.sollevel.util.Log;
import com.sollevel.util.Util;

/**
 * A wrapper class to talk to various location services.
 *
 */
public class LocationHelper
{

    private static final String TAG = "OM.LocationHelper";

    private Context mContext;
    private BaseLocationService mLocationService;
    private static LocationHelper sLocationHelper = null;

    //location handler thread
    static HandlerThread mLocationHandlerThread = new HandlerThread("OM.Location_handler");

    /**
     * 1000 * 60 * 2 = 120000 ms, the maximum age of a cached fix that register will reuse.
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;
    private static final int HMSG_CONNECT = 1;
    private static final int HMSG_REGISTER = 2;
    private static final int HMSG_UNREGISTER = 3;

    /**
     * Runs once when the class loads, before any instance field is set up, so the thread is
     * already started when mLocationHandler asks for its looper.
     */
    static
    {
        try {
            mLocationHandlerThread.start();
        }
        catch(Exception ex) {
            if (ex != null) {
                Log.e(TAG, new Object[]{"Exception: ", ex.getMessage()});
            }
        }
    }

    /**
     * Messages are handled one by one on the location thread. Each case catches and logs its own
     * exception, so a failing call does not stop later messages from being handled.
     */
    Handler mLocationHandler = new Handler(mLocationHandlerThread.getLooper()) {

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case HMSG_CONNECT:
                    try
                    {
                        mLocationService.connect();
                    }
                    catch(Exception e)
                    {
                        Log.e(TAG, new Object[]{e.getMessage()});
                    }
                    break;

                case HMSG_REGISTER:
                    Log.i(TAG, new Object[]{"register"});
                    try
                    {
                        // msg.obj holds the Boolean that register boxed from its monoUpdate
                        // argument.
                        boolean isMono = ((Boolean)msg.obj).booleanValue();
                        mLocationService.registerUpdates(isMono);
                    }
                    catch(Exception e)
                    {
                        Log.e(TAG, new Object[]{e.getMessage()});
                    }
                    break;

                case HMSG_UNREGISTER:
                    Log.i(TAG, new Object[]{"unregister"});
                    try
                    {
                        mLocationService.unregisterUpdates();
                    }
                    catch(Exception e)
                    {
                        Log.e(TAG, new Object[]{e.getMessage()});
                    }
                    break;
                default:
                    // Unknown message codes are only logged.
                    Log.e(TAG, new Object[]{"received:", Integer.valueOf(msg.what)});
            }
        }
    };

    /**
     * Default constructor which instantiates a location api depending on
     * current device capabilities
     *
     * @param context Context
     */
    private LocationHelper(Context context)
    {
        mContext = context;
        //if google play services are available, use GMS location apis
        if(isGooglePlayServicesAvailable(context))
        {
            mLocationService = new GooglePlayLocationService(context);
            // Only the Play services back end gets an HMSG_CONNECT. It is queued here, before any
            // HMSG_REGISTER can be sent, so connect runs first on the location thread.
            mLocationHandler.sendEmptyMessage(HMSG_CONNECT);
        }
        else
        {
            mLocationService = new LegacyLocationService(context);
        }
        // Location updates other parts ask for (Demeter forces one when Wi-Fi gets an address).
        EventCenter.getInstance().subscribe(OMLocationRequestEvent.class, new OMEventReceiver<OMLocationRequestEvent>()
        {
            @Override
            public void onEvent(OMLocationRequestEvent event)
            {
                register(event.isMonoUpdate(), event.isForceUpdate());
            }
        });
    }
    /**
     * Get this singleton instance
     *
     * @param context Application context
     * @return LocationHelper
     */
    public static LocationHelper getInstance(Context context)
    {
        // Lazily created singleton: the first context is kept, and later calls return the same
        // instance whatever context they pass.
        if (sLocationHelper == null)
        {
            sLocationHelper = new LocationHelper(context);
        }

        return sLocationHelper;
    }

    /**
     * Tells whether google play services available or not
     *
     * @param context Context
     * @return boolean depending upon availability
     */
    private boolean isGooglePlayServicesAvailable(Context context)
    {
        boolean isAvailable = false;
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int resultCode = googleAPI.isGooglePlayServicesAvailable(context);
        // Any result other than SUCCESS leads the constructor to use the legacy service.
        if (resultCode == ConnectionResult.SUCCESS)
        {
            isAvailable = true;
        }
        else
        {
            Log.i(TAG, new Object[]{"play services not available"});
        }
        return isAvailable;
    }

    /**
     * Sets smallest displacement for location updates
     *
     * @param meter smallest displacement in meters
     */
    public void setSmallestDisplacement(float meter)
    {
        // Like the other setters, this forwards the value to the back end without checking it.
        mLocationService.setSmallDisplacement(meter);
    }

    /**
     * Sets fastest interval for location updates
     *
     * @param fastestInterval fastest interval in milli seconds
     */
    public void setFastestInterval(long fastestInterval)
    {
        mLocationService.setFastestInterval(fastestInterval);
    }

    public void setInterval(long interval) {

        mLocationService.setInterval(interval);
    }

    /**
     * set priority for location updates
     *
     * @param enumPriority location priority
     */
    public void setPriority(EnumLocationPriority enumPriority)
    {
        // LocationUtil turns the enum into the int priority the back end expects.
        int priority = LocationUtil.getLocationPriority(enumPriority);
        mLocationService.setPriority(priority);
    }

    /**
     * registers for location service.
     *
     * @param monoUpdate true for one location update, false for multiple updates
     */
    public void register(boolean monoUpdate, boolean forceUpdate)
    {
        // Without the coarse location permission, register does nothing: no cached answer and no
        // request.
        if (RuntimePermissionHelper.getInstance(mContext).hasLocationPermission()) {
            long lastLocationRetreivalms = mLocationService.getLocationRetrievalTime();
            // Example: a fix taken 90 s ago with forceUpdate false is answered from the cache; a
            // fix 150 s old, or any call with forceUpdate true, queues HMSG_REGISTER instead.
            if (System.currentTimeMillis() - lastLocationRetreivalms <= TWO_MINUTES && !forceUpdate) {
                // send a stored location here
                String lat = mLocationService.mLatitude;
                String longi = mLocationService.mLongitude;
                String provider = mLocationService.mProvider;
                float accuracy = mLocationService.mAccuracy;
                long age = mLocationService.mAge;
                double altitude = mLocationService.mAltitude;
                float bearing = mLocationService.mBearing;
                float speed = mLocationService.mSpeed;
                // The accumulator is updated before the event goes out, so listeners that read it
                // see the same coordinates.
                populateAccumlator(lat, longi, provider);
                Log.i(1, TAG, new Object[]{String.format("Sending last known location : Lat:%s, Long:%s, Provider:%s",
                        Util.addEncDelimiter(lat), Util.addEncDelimiter(longi), provider)});
                // The event's timestamp is the time the fix was retrieved, not the current time.
                OMLocationEvent event = new OMLocationEvent(lat, longi, provider, lastLocationRetreivalms, accuracy, age, altitude, bearing, speed);
                EventCenter.getInstance().broadcast(event);
            }
            else {
                // monoUpdate is boxed into msg.obj and unboxed in handleMessage; the request runs
                // on the location thread after anything already queued.
                Message msg = Message.obtain(mLocationHandler, HMSG_REGISTER, monoUpdate);
                mLocationHandler.sendMessage(msg);
            }
        }
    }

    private void populateAccumlator(String lat, String lon, String provider) {
        // Add Location Info Accumulators
        OMAccumulator locationInfo = new OMAccumulator("locationInfo");
        locationInfo.addLeafAccumulator(new OMLeafAccumulator("latitude", lat));
        locationInfo.addLeafAccumulator(new OMLeafAccumulator("longitude", lon));
        locationInfo.addLeafAccumulator(new OMLeafAccumulator("locationSource", provider));
        // Replaces whatever was stored under "locationInfo", so only the latest reused fix is
        // kept.
        DataAccumulator.getInstance().replaceAccumulator("locationInfo", locationInfo);
    }

    /**
     * Unregisters from location service
     */
    public void unregister()
    {
        Log.i(TAG, new Object[]{"unregister"});
        // Queued behind any pending connect or register, so it runs after them.
        mLocationHandler.sendEmptyMessage(HMSG_UNREGISTER);
    }

    /**
     * Runs on the caller's thread, not the location thread; returns null when the service throws.
     */
    public Location getLastLocation() {

        Location location = null;
        try {
                location = mLocationService.getLastLocation();
        }
        catch (Exception e) {

            Log.e(TAG, new Object[]{e.getMessage()});
        }

        return location;
    }
}
