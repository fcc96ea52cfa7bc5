package com.sollevel.events;

/** The connection policies have been (re)loaded. */
public class OMPolicyLoadedEvent extends OMEvent {
}
