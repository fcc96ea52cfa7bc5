package com.sollevel.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Base64;

import com.sollevel.R;
import com.sollevel.data.UserPref;
import com.sollevel.themis.Crypto;

import java.io.File;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * Util contains utility functions shared by other classes
 *
 */
public class Util
{
	/**
	 * Log tag used by every message written from this class.
	 */
	private static final String TAG = "OM.Core.Util";

	/**
	 * Marker placed on both sides of a value so the log filter can find it; addEncDelimiter and
	 * getLogFilteredString must use the same marker.
	 */
	public static final String ENCRYPT_BOUNDARY = "!!!";
	/**
	 * Non-greedy, so each pair of markers is matched on its own: "a !!!x!!! b !!!y!!!" gives two
	 * matches, not one spanning both.
	 */
	private static final String FILTER_REGEX = "!!!.*?!!!";

	/* Invalid bssids */
	private static final String[] INVALID_BSSIDS = {
		"00:00:00:00:00:00"
	};

	// convert signal from dBm to percentage
	public static int getSignalPercent(int signal)
	{
		// Linear map with two percent per dBm: -100 or lower gives 0, -75 gives 50, and -50 or
		// higher is capped at 100.
		int signalPercent = 0;
		if (signal > -100)
		{
			signalPercent = (signal + 100) * 2;
			if (signalPercent > 100)
				signalPercent = 100;
		}
		return signalPercent;
	}
	
	// create the given subdirectory under the app's base directory
	public static File getSubDirectory(Context context, String baseDir, String subDirName)
	{
		// Returns null when subDirName is null or empty, or when anything throws.
		File subDirectory = null;
		try
		{
			File dir = context.getDir(baseDir, Context.MODE_PRIVATE);
			if (!StringUtil.isNullOrEmpty(subDirName))
			{
				subDirectory = new File(dir, subDirName);
				if (!subDirectory.exists())
					subDirectory.mkdirs();
			}
		}
		catch (Exception ex)
		{}
		return subDirectory;
	}
	
	/*
	 * check is the current bssid valid or not
	 */
	public static boolean isValidBssid(String bssid)
	{
		try
		{
			// Null or empty is invalid; the all-zero BSSID is listed as invalid too.
			if (StringUtil.isNullOrEmpty(bssid))
				return false;
			
			for (String invalidBSSID : INVALID_BSSIDS)
			{
				if (bssid.equalsIgnoreCase(invalidBSSID))
					return false;
			}

			return true;
		}
		catch (Exception ex)
		{
			Log.e(TAG, new Object[]{ex.getMessage()});
			return true;
		}
	}

	// return true if the ipassdirectory.png exists in the internal storage
	public static boolean isIpassIconPresentInDirectory(Context context)
	{
		boolean isIconPresent = false;
		File profileDir = context.getDir("Profile", Context.MODE_PRIVATE);
		if (profileDir != null)
		{
			File ipassIconFile = new File(profileDir + "/ipassdirectory.png");
			if (ipassIconFile != null)
				isIconPresent = ipassIconFile.exists();
		}

		return isIconPresent;
	}

	public static boolean isBranded(Context context)
	{
		boolean isBranded = false;

		// A package missing from the iPass package list counts as branded; if the resource cannot
		// be read, the result stays false.
		String pkg = context.getPackageName();
		try
		{
			String[] ipassPkgs = context.getResources().getStringArray(R.array.packages_ipass);
			if (!Arrays.asList(ipassPkgs).contains(pkg))
			{
				// not ipass package
				isBranded = true;
			}
		}
		catch (Exception ex)
		{
			Log.e(TAG, new Object[]{ex.getMessage()});
		}

		return isBranded;
	}
	

	// return true if analytics should be disabled
	public static boolean isAnalyticsDisabled(Context context)
	{
		boolean isAnalyticsDisabled = false;

		String pkg = context.getPackageName();
		try
		{
			// Stays false when the package list cannot be read.
			String[] disableAnalyticsPkgs = context.getResources().getStringArray(R.array.packages_analytic_off);
			isAnalyticsDisabled = Arrays.asList(disableAnalyticsPkgs).contains(pkg);
		}
		catch (Exception ex)
		{
			Log.e(TAG, new Object[]{ex.getMessage()});
		}

		return isAnalyticsDisabled;
	}

	// Add Encryption marker around the supplied string
	// and then it will be used as a filter by the logger
	public static String addEncDelimiter(String str)
	{
		return ENCRYPT_BOUNDARY + StringUtil.null2Empty(str) + ENCRYPT_BOUNDARY;
	}
	
	// Utility method to check for the filter from log message and filter the extracted message before logging
	public static String getLogFilteredString(String message, int filterType)
	{
		String loggingMessage = "";
		try
		{
			// Null or empty input gives an empty string.
			if (StringUtil.isNullOrEmpty(message))
				return loggingMessage;

			loggingMessage = message;
			// With markers, only the marked segments are transformed and their markers are kept;
			// without markers, the whole message is transformed.
			if (checkContains(FILTER_REGEX, message))
			{
				Pattern pattern = Pattern.compile(FILTER_REGEX);
				Matcher matcher = pattern.matcher(message);

				while (matcher.find())
				{
					String matchedText = matcher.group();

					String filterString = matchedText.replaceAll(ENCRYPT_BOUNDARY, "");

					// Filter type 1 encrypts and 2 replaces the text with a Base64 SHA-256 digest;
					// any other value leaves it unchanged.
					switch (filterType)
					{
						case 1 :
							filterString = EncryptionUtil.encryptLogUsingAESWithPasswordIV(filterString);
							break;
						case 2 :
							filterString = Base64.encodeToString(Crypto.getInstance().getSha256Digest(filterString.getBytes()), Base64.NO_WRAP);
							break;
					}

					// Literal replace, so every occurrence of an identical marked segment is
					// rewritten in this pass.
					loggingMessage = loggingMessage.replace(matchedText, ENCRYPT_BOUNDARY + filterString + ENCRYPT_BOUNDARY);
				}
			}
			else
			{
				switch (filterType)
				{
					case 1 :
						loggingMessage = EncryptionUtil.encryptLogUsingAESWithPasswordIV(loggingMessage);
						break;
					case 2 :
						loggingMessage = Base64.encodeToString(Crypto.getInstance().getSha256Digest(loggingMessage.getBytes()), Base64.NO_WRAP);
						break;
				}
			}
		}
		catch (Exception ex)
		{
			// On failure the message built so far is returned, which may be only partly
			// transformed.
			Log.e(TAG, new Object[]{ex.getMessage()});
		}
		return loggingMessage;
	}


	/* utility function to replace the occurrence of username from the string */
	public static String obfuscateUsername(String msg, int logFilter, boolean addEncryptionDelimiter, Context context)
	{
		String username = UserPref.getInstance(context).getUserName();

		return obfuscateParam(msg, username, logFilter, addEncryptionDelimiter);
	}

	/*
	 * Util method to do replacement of given string in the message string,
	 * it also encrypts the given string and adds Encryption marker around it if logWithFilters is true
	 * This will help in Logging filter if enabled to encrypt the extracted string
	 */
	public static String obfuscateParam(String msg, String param, int logFilter, boolean logWithFilters)
	{
		String output = msg;
		// Null or empty message or param returns the message, or "" when it is null.
		if (StringUtil.isNullOrEmpty(msg) || StringUtil.isNullOrEmpty(param))
			return StringUtil.null2Empty(output);
		try
		{
			String temp = param;
			/* Log filter */
			switch (logFilter)
			{
				case 1:
					temp = EncryptionUtil.encryptLogUsingAESWithPasswordIV(param);
					break;
				case 2:
					temp = Base64.encodeToString(Crypto.getInstance().getSha256Digest(param.getBytes()), Base64.NO_WRAP);
					break;
			}

			if (logWithFilters)
				temp = ENCRYPT_BOUNDARY + temp + ENCRYPT_BOUNDARY;

			// replaceAll treats param as a regular expression, so characters such as '.' or '+' in
			// it match more than themselves.
			output = msg.replaceAll(param, temp);
		}
		catch (Exception ex)
		{
			Log.e(TAG, new Object[]{ex.getMessage()});
		}
		return output;
	}


	private static boolean checkContains(String sFilter, String sMessage)
	{  
		Pattern pstrPattern = Pattern.compile(sFilter);  
		Matcher mstrMatcher = pstrPattern.matcher(sMessage);    
		return mstrMatcher.find();
	} 


	public static long getFreeInternalMemoryInKB()
	{
		StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
		long bytesAvailable = 0;

		// getAvailableBytes exists only from API 18; older devices multiply blocks by block size.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
			bytesAvailable = stat.getAvailableBytes();
		else
			bytesAvailable = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();


		Log.i(TAG, new Object[]{"free memory of internal storage : ", bytesAvailable});

		return bytesAvailable;
	}

	public static long getFreeInternalMemoryInMB()
	{
		long freeInternalMemoryInMB = getFreeInternalMemoryInKB() / (1024 * 1024);
		Log.i(TAG, new Object[]{"free memory of internal storage in MB's: ", freeInternalMemoryInMB});
		return freeInternalMemoryInMB;
	}

	public static long totalInternalMemoryInMB()
	{
		StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
		long bytesAvailable = 0;
		// Below API 18 this returns 0. From API 18 on, 8 GiB total gives 8192.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			long divisor = (1024 * 1024);
			bytesAvailable = stat.getTotalBytes() / (divisor);
		}
		return bytesAvailable;
	}

	/* Utility function to return the SDK version */
	public static String getSDKVersion()
	{
		return "1.5.5.116";
	}

	/** returns true if build configuration option is set for "development" builds
	 *  as opposed to production release builds.
	 */
	public static boolean isDebugBuild(Context ctx) {
		// A null context counts as a production build.
		return ctx != null && !ctx.getResources().getBoolean(R.bool.production_build);
	}

	public static int getTargetVersion(Context context) {
		// Returns 0 when the package cannot be found.
		int result = 0;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			result = packageInfo.applicationInfo.targetSdkVersion;
		}
		catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, new Object[]{e.getMessage()});
		}
		return result;

	}
}
