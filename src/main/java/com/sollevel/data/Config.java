package com.sollevel.data;

import android.content.Context;

import com.sollevel.R;

import com.sollevel.util.AmIOnEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * The SDK's configuration: the client configuration files kept under the app's private folders
 * and the profiles read from them.
 */
public class Config {

	private static Config sInstance;

	private final Context mContext;
	private ConnectionsProfilerXml mConnectionProfiler;
	private ProfileBuilder mProfileBuilder;
	/** The loaded network directory; empty while none is installed or it is unloaded. */
	private DirectoryXml mDirectory = new DirectoryXml();

	private Config(Context context) {
		mContext = context;
		readDirectory();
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

	public String getSdkActivationServerURL() {
		return getProfileBuilder().getSdkActivationServerUrl();
	}

	public String getGcmRegistrationURL() {
		return getProfileBuilder().getGcmRegistrationPostURL();
	}

	public String getGcmAcknowledgmentURL() {
		return getProfileBuilder().getGcmAcknowledgmentPostURL();
	}

	/** The installed profile's id (profile.id); the server configuration's default until one is. */
	public String getProfileID() {
		return getProfileSettings().getProperty("profile.id", getProfileBuilder().getProfileID());
	}

	public String getCompanyID() {
		return getProfileBuilder().getCompanyID();
	}

	public String getSqmConnectionQualityUrl() {
		return getProfileBuilder().getSQMConnectionQualityURL();
	}

	/** Where the client's configuration files are looked up. */
	public enum EnumFileLocation {
		AppProfile
	}

	/** Where a configuration store lives. */
	public enum EnumLocation {
		Bundle
	}

	/** The configuration stores. */
	public enum EnumSubStore {
		OmClientConfig
	}

	/** The profile folder: files/profile under the app's private folder. */
	public static String getProfilePath() {
		return new File(sInstance.mContext.getFilesDir(), "profile").getPath();
	}

	/**
	 * The path of a configuration file of a store, files/<location>/<store>/<name>.zip: the
	 * bundled client configuration is kept apart from the installed profile.
	 */
	public String makeConfigPath(EnumLocation location, EnumSubStore subStore, String name) {
		return new File(mContext.getFilesDir(), location + File.separator + subStore + File.separator + name + ".zip")
				.getPath();
	}

	/** Unloads the network directories: a suspended client uses none. */
	public static void clearDirectories() {
		sInstance.mDirectory = new DirectoryXml();
	}

	/** Loads the installed network directory, profile/Directory.xml. */
	public static void loadDirectories() {
		sInstance.readDirectory();
	}

	private void readDirectory() {
		DirectoryXml directory = new DirectoryXml();
		File file = new File(new File(mContext.getFilesDir(), "profile"), "Directory.xml");
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				directory.readXML(in);
			} catch (Exception e) {
				android.util.Log.e("OM.Config", "directory: " + e.getMessage());
			}
		}
		mDirectory = directory;
	}

	/** The loaded directory's records of the network ("ssid|security"), or null. */
	IpassNwRecordList getDirectoryNetworks(String key) {
		return mDirectory.mNetworks.get(key);
	}

	/** The first existing file of that name in the given locations, or null. */
	public File findConfigFile(EnumFileLocation[] locations, OMFilename name) {
		for (EnumFileLocation location : locations) {
			File file = new File(getProfilePath(), name.toString());
			if (location == EnumFileLocation.AppProfile && file.exists())
				return file;
		}
		return null;
	}

	/**
	 * The profile's settings, profile/client.properties: the am-I-on URLs (amion.1.url and the text
	 * their page must hold, amion.1.response; amion.2...), the policy files (policy.files, comma
	 * separated), the ISEEL key (iseel.algorithm, iseel.keyversion, iseel.publickey) and
	 * force.autoconnect.dir, the profile's id and version (profile.id, profile.version). They stand
	 * over the bundled client configuration's defaults; empty while neither provides the file.
	 */
	private Properties getProfileSettings() {
		Properties p = new Properties();
		File bundle = new File(makeConfigPath(EnumLocation.Bundle, EnumSubStore.OmClientConfig, "omclientconfig"));
		for (File folder : new File[] {bundle.getParentFile(), new File(getProfilePath())}) {
			File file = new File(folder, "client.properties");
			if (file.exists()) {
				try (InputStream in = new FileInputStream(file)) {
					p.load(in);
				} catch (Exception e) {
					android.util.Log.e("OM.Config", "profile settings: " + e.getMessage());
				}
			}
		}
		return p;
	}

	public ArrayList<AmIOnEntry> getAmIOnList() {
		Properties p = getProfileSettings();
		ArrayList<AmIOnEntry> list = new ArrayList<AmIOnEntry>();
		for (int i = 1; p.getProperty("amion." + i + ".url") != null; i++)
			list.add(new AmIOnEntry(p.getProperty("amion." + i + ".url"), p.getProperty("amion." + i + ".response", "")));
		return list;
	}

	public List<String> getPolicyFilesList() {
		String files = getProfileSettings().getProperty("policy.files", "").trim();
		return files.isEmpty() ? new ArrayList<String>() : Arrays.asList(files.split("\\s*,\\s*"));
	}

	public boolean hasForceAutoConnectDir() {
		return Boolean.parseBoolean(getProfileSettings().getProperty("force.autoconnect.dir"));
	}

	public String getISEELAlgorithm() {
		return getProfileSettings().getProperty("iseel.algorithm", "");
	}

	public String getISEELKeyVersion() {
		return getProfileSettings().getProperty("iseel.keyversion", "");
	}

	public String getISEELPublicKey() {
		return getProfileSettings().getProperty("iseel.publickey", "");
	}

	/** The loaded directory of that id, or null. */
	public IpassDirectoryRecord getDirectoryRecord(String dirId) {
		return mDirectory.mDirectories.get(dirId);
	}

	/** The user's auto-connect setting (UserPref). */
	public boolean isAutoConnect() {
		return UserPref.getInstance(mContext).isAutoConnectEnabled();
	}

	/** Whether the profile offers auto-connect to the user (show.autoconnect, default true). */
	public boolean showAutoConnect() {
		return Boolean.parseBoolean(getProfileSettings().getProperty("show.autoconnect", "true"));
	}

	/** Whether the profile lets the password be remembered (remember.password, default true). */
	public boolean getRememberPassword() {
		return Boolean.parseBoolean(getProfileSettings().getProperty("remember.password", "true"));
	}

	/** The version of the installed profile (profile.version); "" while none is installed. */
	public String getProfileVersion() {
		return getProfileSettings().getProperty("profile.version", "");
	}
}
