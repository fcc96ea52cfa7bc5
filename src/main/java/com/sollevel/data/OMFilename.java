package com.sollevel.data;

/**
 * A configuration file name: base name and extension.
 */
public class OMFilename {

	private final String mName;
	private final String mExtension;

	public OMFilename(String name, String extension) {
		mName = name;
		mExtension = extension;
	}

	@Override
	public String toString() {
		return mName + "." + mExtension;
	}
}
