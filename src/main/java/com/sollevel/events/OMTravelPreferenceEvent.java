package com.sollevel.events;

/**
 * Common base of the OMTravelPreference events.
 */
public class OMTravelPreferenceEvent extends OMEvent {
}
