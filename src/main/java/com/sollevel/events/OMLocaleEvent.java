package com.sollevel.events;

/**
 * Sent when the device language changes.
 */
public class OMLocaleEvent extends OMEvent {
}
