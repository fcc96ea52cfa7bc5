package com.fendatro.smartconnect.activation;

import com.sollevel.statemachine.AbstractState;
import com.sollevel.statemachine.StateMachine;

/** The final state of the activation state machine. */
class ExitState extends AbstractState {
	public ExitState(StateMachine owner) {
		super("ExitState", owner);
	}
}
