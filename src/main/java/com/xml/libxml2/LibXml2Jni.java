package com.xml.libxml2;

import com.cytaren.proguard.NonObfuscateable;
import com.sollevel.util.Log;

public class LibXml2Jni implements NonObfuscateable {
	private static final String TAG = LibXml2Jni.class.getName();

	static {
		try {
			System.loadLibrary("xml2");
			Log.i(TAG, new Object[]{"libxml2 library loaded successfully"});
		} catch(UnsatisfiedLinkError exc) {
			Log.e(TAG, new Object[]{"Unable to load libxml2 library: ", exc.getMessage()});
		}
	}

	public static native boolean getIsHtmlNodeExists(String xml, String nodeName);

	public static native boolean getIsHtmlNodeWithValueExists(String xml, String nodeName, String nodeValue);
}
