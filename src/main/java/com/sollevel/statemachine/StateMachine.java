package com.sollevel.statemachine;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.sollevel.jsonlog.connection.Log;
import com.sollevel.util.DeviceInfo;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs on its own HandlerThread. Posted events, transitions and state onEnter/onExit all run on
 * that thread, but state timeouts fire on a separate java.util.Timer thread.
 */
public abstract class StateMachine extends HandlerThread
{
	String TAG = "OM.StateMachine";

	protected final static int DELAYED_MSG_ID = 90210;
	private static final int MY_EVENT = 91080;

	protected final Context mContext;

	private boolean mRunning = false;

	private Handler mEventHandler;
	private TransitionTable mTransitionTbl;
	private HashMap<String, AbstractState> mStates;
	private HashMap<AbstractState, Timeout> mTimeouts;

	private Timer mStateTimer;

	private final AbstractState mInitialState, mFinalState;
	private AbstractState mCurrentState, mPreviousState;

	/**
	 * protected constructor - must be called by child state machine's 
	 * constructor
	 * 
	 * @param context -- android context object
	 * @param name -- name of the state machine
	 * @param tag -- TAG to be used for Log messages
	 */
	protected StateMachine(Context context, String name, String tag)
	{
		super(name);
		this.setName(name);
		this.TAG = tag;
		mContext = context;
		mTransitionTbl = new TransitionTable();
		mStates = new HashMap<String, AbstractState>();
		mTimeouts = new HashMap<AbstractState, Timeout>();

		// Order matters. createStates must run before getInitialState, getFinalState and
		// initializeTransitionTable, since those return or link the states it creates. These
		// abstract methods are called from the constructor, so subclass field initializers have
		// not run yet.
		createStates();
		mInitialState = getInitialState();
		mCurrentState = mInitialState;

		mFinalState = getFinalState();
		initializeTransitionTable();
	}

	public Context getAppContext()
	{
		return mContext;
	}

	/**
	 * Implement to create all the possible states that can occur for a given
	 * state machine
	 */
	protected abstract void createStates();

	/**
	 * Implement the state machine's initial state
	 */
	public abstract AbstractState getInitialState();

	/**
	 * Implement the state machine's terminating state
	 */
	public abstract AbstractState getFinalState();

	/**
	 * Implement the main initialization method where to create all the
	 * transitions for the state machine and add it to the transition table
	 */
	protected abstract void initializeTransitionTable();

	/**
	 * The base class calls this method for every received event that has a
	 * transition from the current state, and for every event that is not
	 * encapsulated in the transition table.
	 * 
	 * @param event - received event
	 * @return true if the transition for the event may be performed
	 * <br>false otherwise
	 */
	protected abstract boolean onEvent(StateMachineEvent event);

	/**
	 * Called when State Machine is started
	 */
	void onEnter()
	{
		// start the state timer if the initial state has a timeout value
		this.startStateTimer(mInitialState);

		// enter start state
		mInitialState.onEnter();
	}

	/**
	 * Called when a final state is reached and state machine is about to
	 * exit
	 */
	void onExit()
	{
		// exit final state
		mFinalState.onExit();

		// shutdown this state machine
		// no further processing can be done on this object
		this.shutdown();
	}

	/**
	 * Add a state transition to the state machine
	 */
	public void addTransition(Class<? extends StateMachineEvent> evtClass, AbstractState fromState, AbstractState toState)
	{
		if (fromState != null && toState != null)
		{
			StateTransition st = new StateTransition(fromState, toState);
			mTransitionTbl.addTransitionForEvent(st, evtClass);

			this.addState(fromState);
			this.addState(toState);
		} else
		{
			Log.e(TAG, "null parameter received. Either 'from' or 'to' state is null.");
		}
	}

	/**
	 * Add a state to the HashMap
	 */
	void addState(AbstractState state)
	{
		if (state != null)
		{
			String key = state.getName();

			// The first state registered under a name wins. A later object with the same name is
			// ignored.
			if (!mStates.containsKey(key))
			{
				mStates.put(key, state);
			}
		}
	}
	
	/**
	 * Add timeout for a state
	 * 
	 * @param state -- state for the timer to monitor
	 * @param timeout -- timeout in seconds
	 */
	public final void setStateTimeout(AbstractState state, int timeout)
	{
		// A timeout of 0 means no timer. An existing timeout for the state is replaced.
		if (state != null && timeout != 0)
		{
			Timeout t = mTimeouts.get(state);

			if (t != null)
			{
				Log.e(TAG, String.format("timeout for state %s already exists, updating with new timeout %d seconds", state.getName(), timeout));
				mTimeouts.remove(state);
			}

			t = new Timeout(timeout, state);
			mTimeouts.put(state, t);
		}
	}

	public final AbstractState getCurrentState()
	{
		return mCurrentState;
	}

	public final AbstractState getPreviousState()
	{
		return mPreviousState;
	}

	@Override
	public void start()
	{
		if (!mRunning) 
		{
			mRunning = true;		
			Log.i(TAG, String.format("%s started...", getName()));

			// super.start() must come first. getLooper() blocks until the new thread has prepared
			// its looper, and the handler is built on that looper.
			super.start();
			waitTillReady();

			// The initial state is entered only after the handler exists, so it can already post
			// events.
			this.onEnter();
		}
	}

	public void shutdown()
	{
		if (mRunning) 
		{
			this.stopStateTimer();
			destroyLooper();
			mRunning = false;

			Log.i(TAG, String.format("%s exited...", getName()));
		}
	}

	private void destroyLooper()
	{
		synchronized(this)
		{
			//Clear both the event IDs
			mEventHandler.removeMessages(MY_EVENT);
			mEventHandler.removeMessages(DELAYED_MSG_ID);
			// quitSafely needs API 18. It still delivers messages that are already due, while quit
			// discards everything pending.
			if (DeviceInfo.getAndroidSdkVersion() >= 18)
			{
				mEventHandler.getLooper().quitSafely();
			} else
			{
				mEventHandler.getLooper().quit();
			}
			mEventHandler = null;		
		}
	}

	private synchronized void waitTillReady()
	{
		mEventHandler = new Handler(this.getLooper(), new EventHandlerCallback());
	}

	private class EventHandlerCallback implements Handler.Callback
	{

		@Override
		public boolean handleMessage(Message msg)
		{
			boolean bret = false;

			// A message without an event object is reported as unhandled.
			if (msg.obj == null)
			{
				Log.i(TAG, "received null StateMachineEvent");
			} else if (msg.obj instanceof StateMachineEvent)
			{
				StateMachineEvent evt = (StateMachineEvent) msg.obj;

				Log.i(TAG, String.format("received event: %s", evt.getName()));

				// Messages with any other id are consumed as handled but never processed.
				switch (msg.what)
				{
				// All these events are processed only by StateMachine
				case DELAYED_MSG_ID:
				case MY_EVENT:
					processEvent(evt);
					break;
				}

				bret = true;
			} else
			{
				Log.e(TAG, "received unidentified state event object");
			}

			return bret;
		}
	}

	/**
	 * This method looks-up the transition table and determines if the current
	 * received event results in a state transition or not. So long as the event 
	 * results in a a transition to another state, this method behaves as
	 * follows: call the 'onEvent' method. If that
	 * method returns 'true', this method sets the new state received in the
	 * transition. 
	 * 
	 * @param evt -- received event to be processed
	 */
	private void processEvent(StateMachineEvent evt)
	{
		if (evt == null)
		{
			Log.e(TAG, "Null event received!!!");
		} else
		{
			StateTransition newTransition = null;
			try
			{
				// Any exception from the lookup is treated as no transition for the current state.
				newTransition = mTransitionTbl.getNextTransition(mCurrentState, evt);
			} catch (Exception ex)
			{
				Log.i(TAG, String.format("No transition for event: %s, CurrentState: %s", evt.getName(), mCurrentState));
			}

			if (newTransition != null)
			{
				// onEvent can veto the transition, in which case the machine stays in the current
				// state.
				if (onEvent(evt))
				{	
					AbstractState toState = newTransition.getToState();
					/*
					 * Set the payload of the event into the new state object
					 */
					toState.setPayload(evt.getPayload());
					toState.setContext(evt.getContext());
					toState.setAccumulator(evt.getAccumulator());
					this.setNewState(toState);
				} else
				{
					Log.e(TAG, String.format("Unable to transition to new state for event: %s", evt.getName()));
				}
			} else if (!mTransitionTbl.isMyEvent(evt))
			{
				this.onEvent(evt);
			}
		}
	}

	/**
	 * This method gets called when a state transition occurs. This method calls
	 * 'onExit' for the current state and 'onEnter' for the new state.
	 * 
	 * @param newState -- State to transition to...
	 */
	protected void setNewState(AbstractState newState)
	{
		// A self-transition does nothing: no exit, no enter, and any running timer keeps going.
		if (mCurrentState.equals(newState))
		{
			Log.e(TAG, "not setting new state: current state and new state are same");
		} 
		else
		{
			// stop current timeout, if one is running
			this.stopStateTimer();

			mCurrentState.setActive(false);
			mCurrentState.onExit();

			mPreviousState = mCurrentState;
			mCurrentState = newState;

			Log.i(TAG, String.format("%s => %s", mPreviousState.getName(), mCurrentState.getName()));

			// mark the new state active
			newState.setActive(true);

			// start the state timer if the new state has a timeout value
			this.startStateTimer(newState);
			
			// now enter using 'onEnter' method to let the state do its work
			newState.onEnter();

			// if we are reaching the final state of the state machine,
			// then exit using 'onExit'
			if (mCurrentState.equals(mFinalState))
			{
				Log.i(TAG, "final state reached, exiting state machine");
				onExit();
			}
		}
	}

	/**
	 * Starts a timer for the specified state, if we have a timeout value for it.
	 * @param state -- value of the new state to be entered
	 */
	private void startStateTimer(AbstractState state)
	{
		final Timeout timeout = mTimeouts.get(state);
		if (timeout != null)
		{
			// Only one state timer exists at a time.
			if (mStateTimer != null)
			{
				mStateTimer.cancel();
				mStateTimer = null;
			}

			mStateTimer = new Timer();
			mStateTimer.schedule(new TimerTask(){

				@Override
				public void run()
				{
					// notify the state that its timeout expired
					onStateTimer(timeout.getState());
				}
			}, timeout.getTimeout()*1000);

			Log.i(TAG, String.format("started timer for state: %s %d seconds", state.getName(), timeout.getTimeout()));
		}

	}

	/**
	 * Stop running state timer
	 */
	private void stopStateTimer()
	{
		if (mStateTimer != null)
		{
			mStateTimer.cancel();
		}
	}

	/**
	 * Method to be called when a state timeout occurs.
	 * @param state -- state whose timer has expired...
	 */
	private void onStateTimer(AbstractState state)
	{
		Log.i(TAG, String.format("timeout occurred for state: %s", state.getName()));
		state.onTimeout();
	}

	public boolean postEvent(StateMachineEvent event)
	{		
		return this.postEvent(event, 0, MY_EVENT);
	}

	public boolean postEvent(StateMachineEvent event, long delay)
	{		
		return this.postEvent(event, delay, MY_EVENT);
	}

	/**
	 * Only MY_EVENT and DELAYED_MSG_ID reach processEvent. Returns false before start() or after
	 * shutdown().
	 */
	public boolean postEvent(StateMachineEvent event, long delay, int what)
	{
		boolean bret = false;
		Handler handler = mEventHandler;

		if (mRunning && handler != null)
		{
			Message m = Message.obtain(handler, what, event);
			// A delay of 0 or less sends immediately.
			if (delay > 0)
			{
				bret = handler.sendMessageDelayed(m, delay);
			} else
			{
				bret = handler.sendMessage(m);
			}
		}
		else 
		{
			Log.e(TAG, "posting event on handler that does not exist");
		}

		return bret;
	}

	/**
	 * Remove messages from the message queue, for the message ID given by the Id.
	 * 
	 *  Remember the message queue is common for the states in a given StateMachine.
	 */
	protected void removeEvent(int Id)
	{
		// The queue is shared by all states, so this removes every pending message with this id.
		Handler handler = mEventHandler;
		if (handler != null && handler.hasMessages(Id))
		{
			handler.removeMessages(Id);
		}				
	}

	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("StateMachine: ").append(getName()).append("\n");
		sb.append("Thread ID: ").append(super.getId()).append("\n");
		sb.append("CurrentState: ").append(mCurrentState).append("\n");
		sb.append("PreviousState: ").append(mPreviousState).append("\n");

		sb.append("TransitionTable").append("\n");
		sb.append(mTransitionTbl.toString()).append("\n");
		sb.append("\n");

		return sb.toString();
	}
	/**
	 * Each call builds a new Handler on the same looper, so runnables run on the state machine
	 * thread.
	 */
	private Handler getHandler() {
        return new Handler(getLooper());
	}

    public void execute(Runnable r) {
        if (mRunning)  
        { 
            getHandler().post(r);
        } 
        else 
        { 
            Log.w(TAG, "State machine is already stopped!!!");
        }
    }

}
