package com.sollevel.data;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads a policy file's store information, the attributes id, delimiter and version of its root
 * element, and reports them with the file name.
 */
public class PolicyStoreParser extends XmlConfig {

	public interface ICMPolicyStore {
		void addStoreInfo(String file, String id, String delimiter, String version);
	}

	private final ICMPolicyStore mStore;
	private final String mFile;
	private boolean mDone;

	public PolicyStoreParser(ICMPolicyStore store, String file) {
		mStore = store;
		mFile = file;
	}

	@Override
	protected boolean processXml(XmlPullParser xrp) throws XmlPullParserException {
		if (!mDone && xrp.getEventType() == XmlPullParser.START_TAG) { // the root element
			mDone = true;
			mStore.addStoreInfo(mFile, xrp.getAttributeValue(null, "id"),
					xrp.getAttributeValue(null, "delimiter"), xrp.getAttributeValue(null, "version"));
		}
		return true;
	}
}
