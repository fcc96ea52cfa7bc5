package com.sollevel.eventcenter;

import com.sollevel.events.OMEvent;

/** The client is provisioned and active. */
public class OnActivationEvent extends OMEvent {
}
