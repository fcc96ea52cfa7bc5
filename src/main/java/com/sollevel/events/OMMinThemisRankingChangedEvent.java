package com.sollevel.events;

/** The user's minimum Themis ranking for networks changed. */
public class OMMinThemisRankingChangedEvent extends OMEvent {
}
