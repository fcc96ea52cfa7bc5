package com.sollevel.statemachine;

/**
 * Base of the data an event carries into the state it leads to.
 */
public class OMPayload
{
	public OMPayload()
	{
	}
}
