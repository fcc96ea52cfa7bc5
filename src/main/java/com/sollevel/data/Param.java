package com.sollevel.data;

import java.util.ArrayList;

/**
 * A quality parameter of the speed test: its weight in the overall score and its grades.
 */
public class Param {

	public enum QosParamType {
		DOWNLOAD, UPLOAD, LATENCY, PACKETLOSS
	}

	private final float mWeight;
	private final ArrayList<Grade> mGradeList = new ArrayList<>();

	public Param(float weight) {
		mWeight = weight;
	}

	public float getWeight() {
		return mWeight;
	}

	public ArrayList<Grade> getGradeList() {
		return mGradeList;
	}
}
