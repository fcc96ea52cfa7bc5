package com.sollevel.receiver;

/**
 * Receives the events of the class it is subscribed for through EventCenter.
 */
public abstract class OMEventReceiver<T> {

    public OMEventReceiver() {
    }

    public abstract void onEvent(T event);
}
