package com.sollevel.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * iPassHandlerThread implements Handler pattern with its own thread for any class
 * that extends it
 */
public abstract class iPassHandlerThread extends HandlerThread
{
	/**
	 * Immediate and delayed events use separate message codes so removeDelayedEvent cancels only
	 * events posted through postDelayedEvent.
	 */
	private static final int MY_EVENT = 3009;
    private static final int DELAYED_EVENT = 90210;
	private boolean mLogEvents = true;

	protected Handler mEventHandler;

	protected final String TAG;

	/**
	 * Inner class, so each event instance is bound to an enclosing iPassHandlerThread.
	 */
	public abstract class AbstractEvent
	{
		protected final String mName;
		public AbstractEvent(String name)
		{
			mName = name;
		}
		public String getName()
		{
			return mName;
		}
	}

	/**
	 * Every thread 'knows' what thread name is-- much easier to debug
	 * when listing all threads.
	 */
	public iPassHandlerThread(String name)
	{
		super(name);
		// The thread name doubles as the log tag.
		TAG = name;
	}

	private void processEvent(AbstractEvent event)
	{
		if (event != null)
			onEvent(event);
	}

	/**
	 * Overridden.
	 * Starts the thread and creates its handler.
	 */
	@Override
	public void start()
	{
		// A second start on a running thread does nothing, which avoids the
		// IllegalThreadStateException Thread.start would throw.
		if (!super.isAlive())
		{
			Log.i(TAG, new Object[]{String.format("%s started...", getName())});
			super.start();
			// Must follow super.start: getLooper returns null on a thread that is not alive and
			// otherwise blocks until the looper is prepared.
			waitTillReady();
		}
	}

	/**
	 * Initializes the Handler once the looper is available.
	 */
	private synchronized void waitTillReady()
	{
		// getLooper() blocks until the looper is not null
		// Initialize the mEventHandler
		mEventHandler = new Handler(getLooper(), new EventHandlerCallback());
	}

	private void destroyLooper()
	{
		synchronized (this)
		{
    		// After the looper quits, pending messages are dropped and the handler is cleared, so
    		// later posts return false.
    		mEventHandler.getLooper().quit();
    		mEventHandler.removeMessages(MY_EVENT);
    		mEventHandler.removeMessages(DELAYED_EVENT);
    		mEventHandler = null;
		}
	}
	/**
	 * Quits the thread.
	 */
	public void shutdown()
	{
		if (super.isAlive())
		{
			destroyLooper();
			Log.i(TAG, new Object[]{String.format("%s exited...", getName())});
		}
	}

	/**
	 * Posts an event to this thread's handler, optionally delayed.
	 */
	boolean _postEvent(AbstractEvent event, long delayInMilliSeconds)
	{
		boolean retVal = false;
		Handler handler = mEventHandler;
		// Posting before start or after shutdown logs an error and returns false.
		if (handler == null) {
			Log.e(TAG, new Object[]{"posting event on handler that does not exist"});
		} else {
			Message msg = Message.obtain(handler, MY_EVENT, event);
			// A delay of zero or less sends the event immediately.
			retVal = delayInMilliSeconds > 0? 
					handler.sendMessageDelayed(msg, delayInMilliSeconds):
					handler.sendMessage(msg);
		}
		return retVal;
	}

	public boolean postEvent(AbstractEvent event)
	{
		return _postEvent(event, 0);
	}

	public boolean postEvent(AbstractEvent event, long delayInMilliSeconds)
	{
		return _postEvent(event, delayInMilliSeconds);
	}

	protected void setEventLoggingEnabled(boolean aLogEvents)
	{
		mLogEvents = aLogEvents;
	}
	
	protected boolean postDelayedEvent(AbstractEvent event, long delayInMilliSeconds)
	{
		boolean retVal = false;
		Handler handler = mEventHandler;
		if (handler == null) {
			Log.e(TAG, new Object[]{"posting event on handler that does not exist"});
		} else {
			Message msg = Message.obtain(handler, DELAYED_EVENT, event);
			retVal = handler.sendMessageDelayed(msg, delayInMilliSeconds);
		}
		return retVal;
	}
	
	protected void removeDelayedEvent()
	{
		Handler handler = mEventHandler;
		if (handler == null) {
			Log.e(TAG, new Object[]{"posting event on handler that does not exist"});
		} else {
			handler.removeMessages(DELAYED_EVENT);
		}
	}

	/**
	 * Called on this thread's looper, one event at a time; never called with null.
	 */
	protected abstract void onEvent(AbstractEvent aEvent);

	private class EventHandlerCallback implements Handler.Callback
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			boolean ret = false;
			if (msg.obj == null)
				Log.i(TAG, new Object[]{"received null StateMachineEvent"}); // should never happen
			else
			{
				AbstractEvent event = null;
				if (msg.obj instanceof AbstractEvent) {
					event = (AbstractEvent)msg.obj;
				} else {
					Log.e(TAG, new Object[]{"received unidentified Event object"}); // should never happen
				}

				if (mLogEvents)
					Log.d(TAG, new Object[]{String.format("received event: %s", event.getName())});

				switch (msg.what)
				{
        	    	case MY_EVENT:
        	    	case DELAYED_EVENT:
        	    		processEvent(event);
        	    		break;
        	    	default:
        	    		break;
        		}
				// Returning true tells Handler that the message was consumed here.
				ret = true;
			}
			return ret;
		}
	}

}
