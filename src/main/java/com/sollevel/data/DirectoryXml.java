package com.sollevel.data;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The profile's network directory, Directory.xml: the root element Directory (id, version,
 * forcedAutoConnect) and its networks, e.g.
 * {@code <Network ssid="CorpGuest" security="Open" accessType="GIS"/>} (security: Open, WEP, WPA
 * or EAP; the other attributes in IpassNwRecord.fromDirectory).
 */
class DirectoryXml extends XmlConfig {

	private static final String[] DIRECTORY_PATH = {"Directory"};
	private static final String[] NETWORK_PATH = {"Directory", "Network"};

	final Map<String, IpassDirectoryRecord> mDirectories = new HashMap<String, IpassDirectoryRecord>();
	/** The records of each network, by "ssid|security". */
	final Map<String, IpassNwRecordList> mNetworks = new HashMap<String, IpassNwRecordList>();
	private String mDirId;

	@Override
	protected boolean processXml(XmlPullParser xrp) throws XmlPullParserException {
		if (xrp.getEventType() != XmlPullParser.START_TAG)
			return true;
		if (isCurrentPath(DIRECTORY_PATH)) {
			mDirId = xrp.getAttributeValue(null, "id");
			mDirectories.put(mDirId,
					new IpassDirectoryRecord(Boolean.parseBoolean(xrp.getAttributeValue(null, "forcedAutoConnect"))));
		} else if (isCurrentPath(NETWORK_PATH)) {
			IpassNwRecord record = IpassNwRecord.fromDirectory(xrp, mDirId);
			String key = record.getSsid() + "|" + xrp.getAttributeValue(null, "security");
			if (!mNetworks.containsKey(key))
				mNetworks.put(key, new IpassNwRecordList());
			mNetworks.get(key).add(record);
		}
		return true;
	}
}
