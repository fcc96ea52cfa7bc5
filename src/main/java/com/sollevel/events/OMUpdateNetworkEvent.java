/*
 * Profile-change event carrying one UpdateState: whether a network update is available or not, or
 * whether applying it succeeded or failed.
 */
package com.sollevel.events;

/**
 * Event carrying the state of a network update.
 */

public class OMUpdateNetworkEvent extends OMProfileChangeEvent {
	public enum UpdateState {
		AVAILABLE,
		NOT_AVAILABLE,
		SUCCESS,
		FAILED
	}

	private UpdateState mUpdateAvailableStatus;

	public OMUpdateNetworkEvent(UpdateState updateState) {
		mUpdateAvailableStatus = updateState;
	}

	public UpdateState getUpdateState() {
		return mUpdateAvailableStatus;
	}
}
