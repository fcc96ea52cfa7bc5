package com.sollevel.statemachine;

import android.content.Context;

import com.sollevel.accumulator.OMAccumulator;

/**
 * A state of a StateMachine. The machine hands it the entering event's payload, context and
 * accumulator, then calls onEnter; onExit when it is left; onTimeout (on the timer thread) when
 * the state's timeout expires.
 */
public abstract class AbstractState
{
	private final String mName;
	private final StateMachine mOwner;
	private OMPayload mPayload;
	private Context mContext;
	private OMAccumulator mAccumulator;
	private boolean mActive;

	public AbstractState(String name, StateMachine owner)
	{
		mName = name;
		mOwner = owner;
	}

	public String getName()
	{
		return mName;
	}

	public StateMachine getStateMachine()
	{
		return mOwner;
	}

	public OMPayload getPayload()
	{
		return mPayload;
	}

	public void setPayload(OMPayload payload)
	{
		mPayload = payload;
	}

	public Context getContext()
	{
		return mContext;
	}

	public void setContext(Context context)
	{
		mContext = context;
	}

	public OMAccumulator getAccumulator()
	{
		return mAccumulator;
	}

	public void setAccumulator(OMAccumulator accumulator)
	{
		mAccumulator = accumulator;
	}

	public boolean isActive()
	{
		return mActive;
	}

	public void setActive(boolean active)
	{
		mActive = active;
	}

	public void onEnter()
	{
	}

	public void onExit()
	{
	}

	public void onTimeout()
	{
	}

	@Override
	public String toString()
	{
		return mName;
	}
}
