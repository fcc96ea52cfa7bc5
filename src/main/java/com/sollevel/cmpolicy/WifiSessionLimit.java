package com.sollevel.cmpolicy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sollevel.util.Log;

/**
 * The Wi-Fi session time limit (TimeoutPolicy WIFI_SESSION): once control starts, the session
 * ends when the limit has passed. State is kept in static fields, as the policy manager makes a
 * new object for every call. No limit is set unless a policy gives one.
 */
public class WifiSessionLimit
{
	private static final String TAG = "OM.WifiSessionLimit";

	private static int sLimitSeconds;
	private static boolean sSessionEnded;
	private static boolean sSessionControlRunning;
	private static Handler sHandler;
	private static final Runnable SESSION_END = new Runnable()
	{
		@Override
		public void run()
		{
			Log.i(TAG, "wifi session limit reached");
			sSessionEnded = true;
			sSessionControlRunning = false;
		}
	};

	/** Set when the timeout policy loads. */
	static void setLimit(TimeoutPolicy.Timeout limit)
	{
		sLimitSeconds = limit == null ? 0 : limit.getSeconds();
	}

	public void cancelAlert(Context context)
	{
		handler().removeCallbacks(SESSION_END);
		sSessionControlRunning = false;
	}

	public void setSessionEnded(boolean ended)
	{
		sSessionEnded = ended;
	}

	public boolean isTimeoutEnabled()
	{
		return sLimitSeconds > 0;
	}

	public boolean isSessionControlRunning()
	{
		return sSessionControlRunning;
	}

	public void setSessionControlRunning(boolean running)
	{
		sSessionControlRunning = running;
	}

	public void startControl(Context context)
	{
		cancelAlert(context);
		sSessionEnded = false;
		sSessionControlRunning = true;
		handler().postDelayed(SESSION_END, sLimitSeconds * 1000L);
	}

	private static synchronized Handler handler()
	{
		if (sHandler == null)
			sHandler = new Handler(Looper.getMainLooper());
		return sHandler;
	}
}
