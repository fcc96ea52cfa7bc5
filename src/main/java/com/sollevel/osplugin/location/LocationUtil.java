package com.sollevel.osplugin.location;

import com.google.android.gms.location.LocationRequest;
import com.sollevel.constants.EnumLocationPriority;

/**
 * Location helpers.
 */
public class LocationUtil
{
    /** The LocationRequest priority for the SDK's priority; balanced power when none is given. */
    public static int getLocationPriority(EnumLocationPriority priority)
    {
        if (priority == null)
            return LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
        switch (priority)
        {
            case HIGH_ACCURACY:
                return LocationRequest.PRIORITY_HIGH_ACCURACY;
            case LOW_POWER:
                return LocationRequest.PRIORITY_LOW_POWER;
            case NO_POWER:
                return LocationRequest.PRIORITY_NO_POWER;
            default:
                return LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
        }
    }
}
