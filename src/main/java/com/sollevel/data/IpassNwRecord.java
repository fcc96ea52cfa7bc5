package com.sollevel.data;

import com.sollevel.auth.AuthNetworkRecord;
import com.sollevel.auth.fhis.data.FhisData;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * One network record: an SSID the profile knows, where the record came from and how to log in.
 */
public class IpassNwRecord {

	/** The enterprise (EAP) settings of a record. */
	public static class EapConfig {
		private final String mProtocol;

		public EapConfig(String protocol) {
			mProtocol = protocol;
		}

		public String getProtocol() {
			return mProtocol;
		}
	}

	public enum Source {
		DIRECTORY, USER
	}

	private final String mSsid;
	private final Source mSource;
	private final String mAuthMethod;
	private String mLocalContentURL;
	private boolean mGatewayReturnedURLFlag;
	private FhisData mFhisData;
	private String mDirId;
	private EapConfig mEapConfig;
	private boolean mExclusive;
	/** The directory's confidence in the network, 0-100; -1 when it gives none. */
	private int mInpr = -1;
	private final List<AuthNetworkRecord> mAuthRecords = new ArrayList<AuthNetworkRecord>();

	public IpassNwRecord(String ssid, Source source, String authMethod) {
		mSsid = ssid;
		mSource = source;
		mAuthMethod = authMethod;
	}

	/**
	 * The record of a Network element of directory dirId: ssid, accessType (e.g. "GIS") and the
	 * optional localContentURL, gatewayReturnedURL, eap (protocol), fhis (JSON), inpr, exclusive
	 * and themisUserProbe (of its one auth record).
	 */
	static IpassNwRecord fromDirectory(XmlPullParser xrp, String dirId) {
		IpassNwRecord r = new IpassNwRecord(xrp.getAttributeValue(null, "ssid"), Source.DIRECTORY,
				xrp.getAttributeValue(null, "accessType"));
		r.mDirId = dirId;
		r.mLocalContentURL = xrp.getAttributeValue(null, "localContentURL");
		r.mGatewayReturnedURLFlag = Boolean.parseBoolean(xrp.getAttributeValue(null, "gatewayReturnedURL"));
		String eap = xrp.getAttributeValue(null, "eap");
		r.mEapConfig = eap != null ? new EapConfig(eap) : null;
		String fhis = xrp.getAttributeValue(null, "fhis");
		r.mFhisData = fhis != null ? new FhisData(fhis) : null;
		String inpr = xrp.getAttributeValue(null, "inpr");
		r.mInpr = inpr != null ? Integer.parseInt(inpr.trim()) : -1;
		r.mExclusive = Boolean.parseBoolean(xrp.getAttributeValue(null, "exclusive"));
		r.mAuthRecords.add(new AuthNetworkRecord(Boolean.parseBoolean(xrp.getAttributeValue(null, "themisUserProbe"))));
		return r;
	}

	public String getSsid() {
		return mSsid;
	}

	public Source getSource() {
		return mSource;
	}

	/** The access procedure name, e.g. "GIS". */
	public String getAuthMethod() {
		return mAuthMethod;
	}

	public String getLocalContentURL() {
		return mLocalContentURL;
	}

	public boolean getGatewayReturnedURLFlag() {
		return mGatewayReturnedURLFlag;
	}

	public FhisData getJsFhisData() {
		return mFhisData;
	}

	public String getDirId() {
		return mDirId;
	}

	public int getINPR() {
		return mInpr;
	}

	public boolean isExclusive() {
		return mExclusive;
	}

	/** The auth record at that position, or null past the last. */
	public AuthNetworkRecord getAuthRecord(int index) {
		return index < mAuthRecords.size() ? mAuthRecords.get(index) : null;
	}

	/** The record's EAP settings; null for a network without enterprise login. */
	public EapConfig getEapConfig() {
		return mEapConfig;
	}
}
