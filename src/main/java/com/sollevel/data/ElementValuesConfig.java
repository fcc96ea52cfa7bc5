package com.sollevel.data;

import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A configuration file of one value per element under the root element, e.g.
 * {@code <ServerConfig><KronosRestServer>http://host/</KronosRestServer></ServerConfig>}.
 */
abstract class ElementValuesConfig extends XmlConfig {

	private final HashMap<String, String> mValues = new HashMap<String, String>();
	private String mElement;

	@Override
	protected boolean processXml(XmlPullParser xrp) throws XmlPullParserException {
		if (xrp.getEventType() == XmlPullParser.START_TAG)
			mElement = xrp.getName();
		else if (xrp.getEventType() == XmlPullParser.TEXT && xrp.getDepth() == 2)
			mValues.put(mElement, xrp.getText().trim());
		return true;
	}

	protected String get(String element) {
		return mValues.get(element);
	}
}
