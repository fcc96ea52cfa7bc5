package com.sollevel.util;

import android.os.Environment;

import java.io.File;

/**
 * SDK-wide constants.
 */
public class Constants {

	/** The SDK's folder on external storage, ending in a separator. */
	public static String OM_DIR = Environment.getExternalStorageDirectory() + File.separator + "om" + File.separator;
}
