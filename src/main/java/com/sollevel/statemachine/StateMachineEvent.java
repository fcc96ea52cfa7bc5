package com.sollevel.statemachine;

import android.content.Context;

import com.sollevel.accumulator.OMAccumulator;

/**
 * An event posted to a state machine. Its payload, context and accumulator are handed to the state
 * the event's transition leads to.
 */
public class StateMachineEvent
{
	private final String mName;
	protected OMPayload mPayload;
	protected Context mContext;
	private OMAccumulator mAccumulator;

	public StateMachineEvent(String name)
	{
		mName = name;
	}

	public String getName()
	{
		return mName;
	}

	public OMPayload getPayload()
	{
		return mPayload;
	}

	public Context getContext()
	{
		return mContext;
	}

	public OMAccumulator getAccumulator()
	{
		return mAccumulator;
	}

	public void setAccumulator(OMAccumulator accumulator)
	{
		mAccumulator = accumulator;
	}

	@Override
	public String toString()
	{
		return mName;
	}
}
