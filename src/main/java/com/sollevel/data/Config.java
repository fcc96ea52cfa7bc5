package com.sollevel.data;

import android.content.Context;

import com.sollevel.R;

import java.io.InputStream;

/**
 * The SDK's configuration: the client configuration files kept under the app's private folders
 * and the profiles read from them.
 */
public class Config {

	private static Config sInstance;

	private final Context mContext;
	private ConnectionsProfilerXml mConnectionProfiler;
	private ProfileBuilder mProfileBuilder;

	private Config(Context context) {
		mContext = context;
	}

	public static synchronized Config getInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (sInstance == null || sInstance.mContext != app)
			sInstance = new Config(app);
		return sInstance;
	}

	/**
	 * The connections profile (speed test servers, limits and scoring), read once from the bundled
	 * raw/connections_profiler.xml; null when it cannot be read.
	 */
	public synchronized ConnectionsProfilerXml getConnectionProfiler() {
		if (mConnectionProfiler == null) {
			try (InputStream in = mContext.getResources().openRawResource(R.raw.connections_profiler)) {
				mConnectionProfiler = new ConnectionsProfilerXml(in);
			} catch (Exception e) {
				android.util.Log.e("OM.Config", "connections profiler: " + e.getMessage());
			}
		}
		return mConnectionProfiler;
	}

	/** The service URLs, built from the bundled raw/profileconfig.xml and raw/serverconfig.xml. */
	private synchronized ProfileBuilder getProfileBuilder() {
		if (mProfileBuilder == null) {
			mProfileBuilder = new ProfileBuilder(mContext);
			// until a profile sets them, the server configuration's defaults apply
			mProfileBuilder.setProfileId("@SERVER_CONFIG_PROFILEID");
			mProfileBuilder.setCompanyId("@SERVER_CONFIG_COMPANYID");
			mProfileBuilder.setSQMConnectionQualityURL(null);
		}
		return mProfileBuilder;
	}

	public String getKronosRestAPQueryApi() {
		return getProfileBuilder().getKronosRestAPQueryApi();
	}

	public String getKronosDnsHostNameSuffix() {
		return getProfileBuilder().getKronosDnsHostNameSuffix();
	}

	public String getActivationServerURL() {
		return getProfileBuilder().getActivationServerURL();
	}

	public String getGcmRegistrationURL() {
		return getProfileBuilder().getGcmRegistrationPostURL();
	}

	public String getGcmAcknowledgmentURL() {
		return getProfileBuilder().getGcmAcknowledgmentPostURL();
	}

	public String getProfileID() {
		return getProfileBuilder().getProfileID();
	}

	public String getCompanyID() {
		return getProfileBuilder().getCompanyID();
	}

	public String getSqmConnectionQualityUrl() {
		return getProfileBuilder().getSQMConnectionQualityURL();
	}
}
