package com.sollevel.statemachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StateMachineTest
{
	static class GoEvent extends StateMachineEvent { GoEvent() { super("GoEvent"); } }
	static class ResetEvent extends StateMachineEvent { ResetEvent() { super("ResetEvent"); } }
	static class FreeEvent extends StateMachineEvent { FreeEvent() { super("FreeEvent"); } }

	static class TestMachine extends StateMachine
	{
		final List<String> log = Collections.synchronizedList(new ArrayList<String>());
		AnyState any;
		Step idle, working, done, exit;
		boolean veto;

		class Step extends AbstractState
		{
			Step(String name) { super(name, TestMachine.this); }
			@Override public void onEnter() { log.add("enter " + getName()); }
			@Override public void onTimeout() { log.add("timeout " + getName()); postEvent(new GoEvent()); }
		}

		TestMachine(Context ctx) { super(ctx, "TestMachine", "TestMachine"); }

		@Override protected void createStates()
		{
			any = new AnyState(this);
			idle = new Step("Idle");
			working = new Step("Working");
			done = new Step("Done");
			exit = new Step("Exit");
		}
		@Override public AbstractState getInitialState() { return idle; }
		@Override public AbstractState getFinalState() { return exit; }
		@Override protected void initializeTransitionTable()
		{
			addTransition(GoEvent.class, idle, working);
			addTransition(GoEvent.class, working, done);
			addTransition(ResetEvent.class, any, idle);
			addTransition(ResetEvent.class, done, exit);
			setStateTimeout(working, 1);
		}
		@Override protected boolean onEvent(StateMachineEvent event)
		{
			log.add("onEvent " + event.getName());
			return !veto;
		}
	}

	private static void waitFor(TestMachine sm, AbstractState state) throws InterruptedException
	{
		for (int i = 0; i < 300 && sm.getCurrentState() != state; i++)
		{
			Thread.sleep(10);
		}
		assertEquals(state, sm.getCurrentState());
	}

	@Test
	public void eventsAndTimeoutMoveThroughTheTable() throws Exception
	{
		TestMachine sm = new TestMachine(RuntimeEnvironment.getApplication());
		assertFalse(sm.postEvent(new GoEvent()));
		sm.start();

		// Idle -> Working on the event; Working's 1 s timeout posts GoEvent -> Done.
		sm.postEvent(new GoEvent());
		waitFor(sm, sm.working);
		waitFor(sm, sm.done);
		assertTrue(sm.log.contains("timeout Working"));

		// A row from the state itself wins over the AnyState row: Done -> Exit, the final state.
		sm.postEvent(new ResetEvent());
		waitFor(sm, sm.exit);
		assertFalse(sm.postEvent(new GoEvent()));
	}

	@Test
	public void anyStateVetoAndUntabledEvents() throws Exception
	{
		TestMachine sm = new TestMachine(RuntimeEnvironment.getApplication());
		sm.start();
		sm.postEvent(new GoEvent());
		waitFor(sm, sm.working);

		// AnyState row, vetoed by onEvent: the machine stays.
		sm.veto = true;
		sm.postEvent(new ResetEvent());
		// An event class with no row at all still reaches onEvent.
		sm.postEvent(new FreeEvent());
		for (int i = 0; i < 300 && !sm.log.contains("onEvent FreeEvent"); i++) Thread.sleep(10);
		assertEquals(sm.working, sm.getCurrentState());

		sm.veto = false;
		sm.postEvent(new ResetEvent());
		waitFor(sm, sm.idle);
		assertEquals(sm.working, sm.getPreviousState());
		sm.shutdown();
	}
}
