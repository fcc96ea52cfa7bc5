package com.sollevel.events;

/**
 * Common base of the OMConnectionAnalyticsBase events.
 */
public class OMConnectionAnalyticsBaseEvent extends OMEvent {
}
