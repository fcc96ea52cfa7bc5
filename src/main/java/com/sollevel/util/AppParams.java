/*
 * Gives static access to app settings, reading most of them from the app's resources and the three
 * server URLs from the Config singleton. setcontext must be called before any getter, because each
 * getter dereferences the stored context, and a missing context throws a NullPointerException. The
 * values are read again on each call rather than cached.
 */
package com.sollevel.util;

import android.content.Context;

import com.sollevel.R;
import com.sollevel.data.Config;

public class AppParams
{
	/**
	 * Shared by every getter; it is set only through setcontext.
	 */
	private static Context mContext;
	
	public static void setcontext(Context context)
	{
		mContext = context;
	}
	
	public static String getAmIOnUrl()
	{
		return mContext.getResources().getString(R.string.am_i_on_url);	
	}
	
	public static String getAmIOnResponse()
	{
		return mContext.getResources().getString(R.string.response_sub_string);
	}

	public static int getRelocationInterval()
	{
		return mContext.getResources().getInteger(R.integer.relocation_interval);
	}
	
	public static int getSuspendInterval()
	{
		return mContext.getResources().getInteger(R.integer.suspend_interval);
	}

	public static int getMinForcedAcSignalLevel()
	{
		return mContext.getResources().getInteger(R.integer.min_fac_signal_level);
	}
	
	public static int getMinAcSignalLevel()
	{
		return mContext.getResources().getInteger(R.integer.min_ac_signal_level);
	}
	
	public static int getMinForcedAcDwellDuration()
	{
		return mContext.getResources().getInteger(R.integer.min_fac_dwell);
	}
	
	public static int getMinAcDwellDuration()
	{
		return mContext.getResources().getInteger(R.integer.min_ac_dwell);
	}

	public static int getMinSignalLevel()
	{
		return mContext.getResources().getInteger(R.integer.min_signal_level);
	}

    /**
     * These URLs come from Config instead of resources, so they follow whatever values Config
     * holds at call time.
     */
    public static String getWebActivationUrl() {
        return Config.getInstance(mContext).getActivationServerURL();
    }
	public static String getGcmRegistrationUrl()
	{
        return Config.getInstance(mContext).getGcmRegistrationURL();
	}
	
	public static String getGcmAckUrl()
	{
        return Config.getInstance(mContext).getGcmAcknowledgmentURL();
	}
	
}
