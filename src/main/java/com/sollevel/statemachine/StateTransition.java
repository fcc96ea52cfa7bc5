package com.sollevel.statemachine;

/**
 * One row of a transition table: from a state to a state.
 */
public class StateTransition
{
	private final AbstractState mFromState;
	private final AbstractState mToState;

	public StateTransition(AbstractState fromState, AbstractState toState)
	{
		mFromState = fromState;
		mToState = toState;
	}

	public AbstractState getFromState()
	{
		return mFromState;
	}

	public AbstractState getToState()
	{
		return mToState;
	}

	@Override
	public String toString()
	{
		return mFromState + " => " + mToState;
	}
}
