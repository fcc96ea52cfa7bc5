package com.sollevel.themis;

import android.content.Context;
import android.os.Build;

import com.sollevel.cmpolicy.CMPolicyManager;
import com.sollevel.cmpolicy.ProbePolicy;
import com.sollevel.data.ApplicationPrefs;
import com.sollevel.data.UserPref;
import com.sollevel.jsonlog.activation.Log;
import com.sollevel.util.DeviceInfo;
import com.sollevel.util.Usid;

import java.util.List;

public class ThemisUtil
{
  public static final int LOLIPOP_SDK_21 = 21;
  public static final int MARSHMALLOW_SDK_23 = 23;

  private static final String TAG = "ThemisUtil";

  /**
   * convenience method to see if api call can be made at the current time.
   * A wait of -666 never allows a call.
   * @param  currentTimeInSec - time which call (with no-call-after-seconds included) would be done
   * @param  lastRequestTime - time which last call was made
   * @param  noCallAfterInSecs - number of secs to wait before issuing another API call
   */
  public static boolean canInitiateAPICall(long currentTimeInSec, long lastRequestTime, int noCallAfterInSecs)
  {
    // This is checked before the sum because a negative wait would otherwise allow the call at
    // once.
    if (noCallAfterInSecs == -666)
      return false;

    // The comparison is strict. With a last request at 100 and a 30 second wait, 130 is refused
    // and 131 is allowed.
    return (currentTimeInSec > (lastRequestTime + noCallAfterInSecs));
  }
  /**
   * Returns true when policy excludes this device by manufacturer, by model, or by an inclusive
   * API-level range. A null policy list excludes nothing.
   */
  public static boolean isProbeDisabledInPolicy()
  {
    String manufacturer = Build.MANUFACTURER;
    String model = Build.MODEL;
    int osVersion = DeviceInfo.getAndroidSdkVersion();
    List<ProbePolicy.Manufacturer> probeExcludedManufacturers = CMPolicyManager.getInstance().getProbeExcludedManufacturers();
    if (probeExcludedManufacturers != null)
    {
      Log.i(TAG, new Object[]{"Probe policy : ", probeExcludedManufacturers.toString()});
      for (ProbePolicy.Manufacturer probeExcludedManufacturer : probeExcludedManufacturers)
      {
        if (probeExcludedManufacturer.getName().equalsIgnoreCase(manufacturer))
        {
          if (probeExcludedManufacturer.isExcludeAll())
            return true;

          List<ProbePolicy.Manufacturer.Model> excludedModels = probeExcludedManufacturer.getModels();
          if (excludedModels != null)
          {
            for (ProbePolicy.Manufacturer.Model excludedModel : excludedModels)
            {
              // The first model whose name matches decides the result, and later entries are never
              // checked.
              if (excludedModel.getName().equalsIgnoreCase(model))
              {
                int minOsVersion = excludedModel.getMinOsVersion();
                int maxOsVersion = excludedModel.getMaxOsVersion();
                // if both are not set, exclude all osVersions. else if both are set, exclude range. else if min is set, exclude >= minOsVersion. else if max is set, exclude <= maxOsVersion
                if ((minOsVersion == 0) && (maxOsVersion == 0))
                  return true;
                else if ((minOsVersion != 0) && (maxOsVersion != 0))
                  return (osVersion >= minOsVersion && osVersion <= maxOsVersion);
                else if (minOsVersion != 0)
                  return (osVersion >= minOsVersion);
                else
                  return (osVersion <= maxOsVersion);
              }
            }
          }
        }
      }
    }
    return false;
  }

  /**
   * Get Android OS Version (API Level)
   *
   * @return  android api level
   */
  public static int getAndroidSdkVersion()
  {
    return Build.VERSION.SDK_INT;
  }

  /**
   * create valid, next session id for dc api calls
   * @param context - app context
   * @return  incremented session id
   */
  public static String getIncrementedSessionId(Context context)
  {
    String incrementedCounter = incrementDialerCounter(context);
    String dialerId = ApplicationPrefs.getInstance(context).getClientID();
    return "0P" + dialerId + incrementedCounter;
  }

  /**
   * Increments the current dialer counter, unless overflow occurs. If this happens, resets dialer counter.
   * Return value is 1 if overflowed, or incremented counter, otherwise.
   * @param context - app context
   * @return string representation of incremented dialer counter
   */
  private static String incrementDialerCounter(Context context)
  {
    long counter = UserPref.getInstance(context).getProbeDialerCounter();
    // The stored counter stays within 1 to 64^5 (1,073,741,824). Once it reaches that, the next
    // call resets it to 0 and then increments it, so the value after 1,073,741,824 is 1.
    double maxCounter = Math.pow(64, 5);
    if(counter >= maxCounter)
    {
      counter = 0;
    }

    ++counter;
    // The counter is saved before it is encoded, so every call uses up one value even if the
    // resulting id is never sent.
    UserPref.getInstance(context).setProbeDialerCounter(counter); // update dialer counter on userprefs.
    return Usid.getEncodedCounter(counter, 5);
  }

  public static boolean isThemisAuthDirectoryId(String dirId)
  {
    // A null dirId throws NullPointerException here.
    switch (dirId)
    {
      case "-108":
      case "-109":
      case "-111":
        return true;
      default:
        return false;
    }
  }
}
