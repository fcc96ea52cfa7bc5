package com.sollevel.statemachine;

/**
 * Wildcard 'from' state of a transition: the row applies in every current state that has no row of
 * its own for the event.
 */
public class AnyState extends AbstractState
{
	public AnyState(StateMachine owner)
	{
		super("AnyState", owner);
	}
}
