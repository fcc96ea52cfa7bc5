/*
 * Profile-change event reporting how a profile replacement ended, either COMPLETE or ABORTED, as
 * the single state given to its constructor.
 */
package com.sollevel.events;

public class OMReplaceProfileEvent extends OMProfileChangeEvent {
	public enum ReplaceProfileState {
		COMPLETE,
		ABORTED
	}
	private ReplaceProfileState mReplaceProfileState;

	public OMReplaceProfileEvent(ReplaceProfileState replaceProfileState) {
		mReplaceProfileState = replaceProfileState;
	}
	public ReplaceProfileState getReplaceProfileState() {
		return mReplaceProfileState;
	}
}
