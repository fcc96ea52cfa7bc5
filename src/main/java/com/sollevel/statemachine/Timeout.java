package com.sollevel.statemachine;

/**
 * How long (in seconds) a state may stay current before its onTimeout is called.
 */
public class Timeout
{
	private final int mTimeout;
	private final AbstractState mState;

	public Timeout(int timeout, AbstractState state)
	{
		mTimeout = timeout;
		mState = state;
	}

	public int getTimeout()
	{
		return mTimeout;
	}

	public AbstractState getState()
	{
		return mState;
	}
}
