package com.sollevel.demeter;

import android.content.Context;

import com.sollevel.sqm.SQMRecord;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One queued Demeter record: the encoded payload of an active, inactive or session record plus its
 * attributes, written by SQMDataCollector as one XML file under Demeter/Queued/Records, where
 * DemeterUploader picks it up.
 */
class DemeterRecord implements SQMRecord {
	static final String DEMETER_DIR = "Demeter";
	static final String RECORDS_DIR = "Queued/Records";
	private static final String DEMETER_FILE = "demeter";
	private static boolean sTestMode;
	private final Map<String, String> mAttributes = new LinkedHashMap<>();
	private final String mPayload;
	private String mRecType;
	private String mSubRecType;

	DemeterRecord(String payload) {
		mPayload = payload;
	}

	static void setTestMode(boolean testMode) {
		sTestMode = testMode;
	}

	/**
	 * A null value is kept as empty, so the attribute is still written.
	 */
	void setAttribute(String key, String value) {
		mAttributes.put(key, value == null ? "" : value);
	}

	@Override
	public String getFileName(Context context) {
		File dir = new File(context.getDir(DEMETER_DIR, Context.MODE_PRIVATE), RECORDS_DIR);
		dir.mkdirs();
		long now = System.currentTimeMillis();
		File file = new File(dir, DEMETER_FILE + "_" + mRecType + "_" + now + ".xml");
		while (file.exists())
			file = new File(dir, DEMETER_FILE + "_" + mRecType + "_" + (++now) + ".xml");
		return file.toString();
	}

	@Override
	public String getSQMLogFileName(Context context) {
		return new File(context.getDir(DEMETER_DIR, Context.MODE_PRIVATE), DEMETER_FILE + ".xml").toString();
	}

	@Override
	public String getFormattedRecord(Context context) {
		StringBuilder xml = new StringBuilder("<demeterRecord>\n");
		appendElement(xml, "recType", mRecType);
		appendElement(xml, "testMode", String.valueOf(sTestMode));
		for (Map.Entry<String, String> attribute : mAttributes.entrySet())
			appendElement(xml, attribute.getKey(), attribute.getValue());
		appendElement(xml, "data", mPayload);
		return xml.append("</demeterRecord>").toString();
	}

	private static void appendElement(StringBuilder xml, String name, String value) {
		String text = value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		xml.append('<').append(name).append('>').append(text).append("</").append(name).append(">\n");
	}

	@Override
	public boolean appendFile() {
		return false;
	}

	@Override
	public boolean containsAttribute(String key) {
		return mAttributes.containsKey(key);
	}

	@Override
	public String getAtrributeValue(String key) {
		return mAttributes.get(key);
	}

	@Override
	public String getRecType() {
		return mRecType;
	}

	@Override
	public void setRecType(String recType) {
		mRecType = recType;
	}

	@Override
	public String getSubRecType() {
		return mSubRecType;
	}

	@Override
	public void setSubRecType(String subRecType) {
		mSubRecType = subRecType;
	}
}
