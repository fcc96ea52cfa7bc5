package com.sollevel.data;

/**
 * A named quality range ("Excellent", "Good", "Fair", ...) reached from a minimum score. Ranges
 * order by that score.
 */
public class Range implements Comparable<Range> {

	private final String mRangeValue;
	private final int mMinimumScore;

	public Range(String rangeValue, int minimumScore) {
		mRangeValue = rangeValue;
		mMinimumScore = minimumScore;
	}

	public String getRangeValue() {
		return mRangeValue;
	}

	public int getMinimumScore() {
		return mMinimumScore;
	}

	@Override
	public int compareTo(Range other) {
		return Integer.compare(mMinimumScore, other.mMinimumScore);
	}
}
