package com.sollevel.visibility;

import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.AppVisibilityEvent;
import com.sollevel.receiver.OMEventReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks whether the app is in the foreground from the AppVisibilityEvents broadcast by the host,
 * and tells the listeners when it comes forward.
 */
public class AppVisibilityHelper
{
	private static boolean sInForeground;
	private static final List<IAppInForegroundListener> sListeners = new ArrayList<IAppInForegroundListener>();
	private static final OMEventReceiver<AppVisibilityEvent> sReceiver = new OMEventReceiver<AppVisibilityEvent>()
	{
		@Override
		public void onEvent(AppVisibilityEvent event)
		{
			List<IAppInForegroundListener> listeners;
			synchronized (sListeners)
			{
				sInForeground = event.isInForeground();
				listeners = new ArrayList<IAppInForegroundListener>(sListeners);
			}
			if (event.isInForeground())
			{
				for (IAppInForegroundListener l : listeners)
					l.onAppInForeground();
			}
		}
	};

	static
	{
		EventCenter.getInstance().subscribe(AppVisibilityEvent.class, sReceiver);
	}

	public static boolean isAppInForeground()
	{
		synchronized (sListeners)
		{
			return sInForeground;
		}
	}

	public static void addAppInForegroundListener(IAppInForegroundListener listener)
	{
		synchronized (sListeners)
		{
			sListeners.add(listener);
		}
	}

	public static void removeAppInForegroundListener(IAppInForegroundListener listener)
	{
		synchronized (sListeners)
		{
			sListeners.remove(listener);
		}
	}
}
