package com.sollevel.data;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.EnumMap;

/**
 * The connections profile: the speed test's servers, its manual test parameters, and how results
 * are scored (parameters with weights and grades, ranges, application needs). Shape:
 * <pre>
 * &lt;ConnectionsProfiler&gt;
 *   &lt;DownloadServers&gt;&lt;Server url="..."/&gt;&lt;/DownloadServers&gt;
 *   &lt;UploadServers&gt;&lt;Server url="..."/&gt;&lt;/UploadServers&gt;
 *   &lt;QualityProfile&gt;
 *     &lt;ManualTest downloadResource="..." downloadTimeout="ms" uploadSize="bytes" uploadTimeout="ms"/&gt;
 *     &lt;Application type="..." maxLatency="" minDownloadBytesPerSecond="" minUploadBytesPerSecond="" packetLossPercent=""/&gt;
 *     &lt;Range value="Excellent" minScore="80"/&gt;
 *   &lt;/QualityProfile&gt;
 *   &lt;Param type="DOWNLOAD" weight="2"&gt;&lt;Grade unit="MEGABITSPERSEC" minThreshold="20" minScore="100"/&gt;&lt;/Param&gt;
 * &lt;/ConnectionsProfiler&gt;
 * </pre>
 * Missing application limits are Application.NOT_CONFIGURED.
 */
public class ConnectionsProfilerXml {

	public enum QosUnit {
		BYTESPERSEC, MEGABITSPERSEC, MILLISECONDS, PERCENT
	}

	public enum TestType {
		Manual
	}

	public enum ApplicationType {
		WEB, EMAIL, VOIP, VIDEO
	}

	/** The quality part of the profile. */
	public static class QualityProfile {
		private ConnectionQualityTestParams mManualTestParams;
		private final ArrayList<Application> mApplicationList = new ArrayList<>();
		private final ArrayList<Range> mRangeList = new ArrayList<>();

		public ConnectionQualityTestParams getManualTestParams() {
			return mManualTestParams;
		}

		public ArrayList<Application> getApplicationList() {
			return mApplicationList;
		}

		public ArrayList<Range> getRangeList() {
			return mRangeList;
		}
	}

	private final ArrayList<URL> mDownloadServerList = new ArrayList<>();
	private final ArrayList<URL> mUploadServerList = new ArrayList<>();
	private final QualityProfile mQualityProfile = new QualityProfile();
	private final EnumMap<Param.QosParamType, Param> mParams = new EnumMap<>(Param.QosParamType.class);

	public ConnectionsProfilerXml(InputStream in) throws IOException, XmlPullParserException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "UTF-8");
		ArrayList<URL> servers = null;
		Param param = null;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event != XmlPullParser.START_TAG)
				continue;
			switch (parser.getName()) {
			case "DownloadServers":
				servers = mDownloadServerList;
				break;
			case "UploadServers":
				servers = mUploadServerList;
				break;
			case "Server":
				servers.add(new URL(parser.getAttributeValue(null, "url")));
				break;
			case "ManualTest":
				mQualityProfile.mManualTestParams = new ConnectionQualityTestParams(
						parser.getAttributeValue(null, "downloadResource"), getLong(parser, "downloadTimeout"),
						(int) getLong(parser, "uploadSize"), getLong(parser, "uploadTimeout"));
				break;
			case "Application":
				mQualityProfile.mApplicationList.add(new Application(
						ApplicationType.valueOf(parser.getAttributeValue(null, "type")),
						(int) getLong(parser, "maxLatency"), getLong(parser, "minDownloadBytesPerSecond"),
						getLong(parser, "minUploadBytesPerSecond"), (int) getLong(parser, "packetLossPercent")));
				break;
			case "Range":
				mQualityProfile.mRangeList.add(new Range(parser.getAttributeValue(null, "value"),
						(int) getLong(parser, "minScore")));
				break;
			case "Param":
				param = new Param(Float.parseFloat(parser.getAttributeValue(null, "weight")));
				mParams.put(Param.QosParamType.valueOf(parser.getAttributeValue(null, "type")), param);
				break;
			case "Grade":
				param.getGradeList().add(new Grade(QosUnit.valueOf(parser.getAttributeValue(null, "unit")),
						Float.parseFloat(parser.getAttributeValue(null, "minThreshold")),
						(int) getLong(parser, "minScore")));
				break;
			default:
				break;
			}
		}
	}

	private static long getLong(XmlPullParser parser, String name) {
		String value = parser.getAttributeValue(null, name);
		return value == null ? Application.NOT_CONFIGURED : Long.parseLong(value);
	}

	public ArrayList<URL> getDownloadServerList() {
		return mDownloadServerList;
	}

	public ArrayList<URL> getUploadServerList() {
		return mUploadServerList;
	}

	public QualityProfile getQualityProfile() {
		return mQualityProfile;
	}

	public Param getParameter(Param.QosParamType type) {
		return mParams.get(type);
	}
}
