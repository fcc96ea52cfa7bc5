package com.sollevel.statemachine;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The transitions of a state machine, by event class.
 */
public class TransitionTable
{
	private final Map<Class<? extends StateMachineEvent>, List<StateTransition>> mTransitions =
			new LinkedHashMap<Class<? extends StateMachineEvent>, List<StateTransition>>();

	public TransitionTable()
	{
	}

	public synchronized void addTransitionForEvent(StateTransition transition, Class<? extends StateMachineEvent> evtClass)
	{
		List<StateTransition> list = mTransitions.get(evtClass);
		if (list == null)
		{
			list = new ArrayList<StateTransition>();
			mTransitions.put(evtClass, list);
		}
		list.add(transition);
	}

	/**
	 * The row for the event from the current state; a row from AnyState serves when the state
	 * has none of its own. Null when there is no row.
	 */
	public synchronized StateTransition getNextTransition(AbstractState currentState, StateMachineEvent evt)
	{
		StateTransition any = null;
		List<StateTransition> list = mTransitions.get(evt.getClass());
		if (list != null)
		{
			for (StateTransition st : list)
			{
				if (st.getFromState().equals(currentState))
				{
					return st;
				}
				if (any == null && st.getFromState() instanceof AnyState)
				{
					any = st;
				}
			}
		}
		return any;
	}

	public synchronized boolean isMyEvent(StateMachineEvent evt)
	{
		return evt != null && mTransitions.containsKey(evt.getClass());
	}

	@Override
	public synchronized String toString()
	{
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<Class<? extends StateMachineEvent>, List<StateTransition>> e : mTransitions.entrySet())
		{
			for (StateTransition st : e.getValue())
			{
				sb.append(e.getKey().getSimpleName()).append(": ").append(st).append("\n");
			}
		}
		return sb.toString();
	}
}
