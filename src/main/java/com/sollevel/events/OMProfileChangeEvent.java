package com.sollevel.events;

/**
 * Common base of the OMProfileChange events.
 */
public class OMProfileChangeEvent extends OMEvent {
}
