package com.sollevel.data;

/**
 * One grade of a quality parameter: a measured value at or above the threshold earns the score.
 * Grades order by threshold.
 */
public class Grade implements Comparable<Grade> {

	private final ConnectionsProfilerXml.QosUnit mUnit;
	private final float mMinThreshold;
	private final int mMinScore;

	public Grade(ConnectionsProfilerXml.QosUnit unit, float minThreshold, int minScore) {
		mUnit = unit;
		mMinThreshold = minThreshold;
		mMinScore = minScore;
	}

	public ConnectionsProfilerXml.QosUnit getUnit() {
		return mUnit;
	}

	public float getMinThreshold() {
		return mMinThreshold;
	}

	public int getMinScore() {
		return mMinScore;
	}

	@Override
	public int compareTo(Grade other) {
		return Float.compare(mMinThreshold, other.mMinThreshold);
	}
}
