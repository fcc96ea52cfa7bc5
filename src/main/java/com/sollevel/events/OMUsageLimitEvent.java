package com.sollevel.events;

/**
 * Common base of the OMUsageLimit events.
 */
public class OMUsageLimitEvent extends OMEvent {
}
