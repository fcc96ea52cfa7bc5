package com.sollevel.data;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Pull-parser driver of the SDK's XML configuration files: hands each parser event to
 * processXml while keeping the path of open elements (the closing element is still on it).
 */
public abstract class XmlConfig {

	private final ArrayList<String> mPath = new ArrayList<String>();

	public void readXML(InputStream inputStream) throws IOException, XmlPullParserException {
		XmlPullParser xrp = Xml.newPullParser();
		xrp.setInput(inputStream, null);
		mPath.clear();
		for (int type = xrp.getEventType(); type != XmlPullParser.END_DOCUMENT; type = xrp.next()) {
			if (type == XmlPullParser.START_TAG)
				mPath.add(xrp.getName());
			processXml(xrp);
			if (type == XmlPullParser.END_TAG)
				mPath.remove(mPath.size() - 1);
		}
	}

	protected abstract boolean processXml(XmlPullParser xrp) throws IOException, XmlPullParserException;

	protected boolean isCurrentPath(String[] path) {
		return mPath.equals(Arrays.asList(path));
	}
}
