package com.sollevel.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class Log {
	public final static int VERBOSE = 2;
	public final static int DEBUG = 3;
	public final static int INFO = 4;
	public final static int WARN = 5;
	public final static int ERROR = 6;
	public final static int ASSERT = 7;
	public final static int SUPPRESS = 8;// Not a standard android log level
											// but used
	public final static int FILTER_ENCRYPTED = 1; // for getLogFilteredString()
	public final static int FILTER_HASH = 2;
	public final static int FILTER_COMPRESSED = 3;

	private static final String OLD_LOGS_DELETED = "old_logs_deleted";
	private static final String TAG = "OM.Log";
	private static PrintWriter mFw = null;
	private static PrintWriter mTSFw = null;
	public static String LOG1 = "log1.json";
	public static String LOG2 = "log2.json";
	public static String TEMP_LOG1 = "temp_log1.json";
	public static String TEMP_LOG2 = "temp_log2.json";
	public static String TEMP_TS_LOG1 = "temp_ts_log1.json";
	public static String TEMP_TS_LOG2 = "temp_ts_log2.json";

	// The troubleshooting log alternates between two files; when the current
	// one grows too large the other one is overwritten and made current.
	public static String TROUBLESHOOT1 = "troubleshoot1.json";
	public static String TROUBLESHOOT2 = "troubleshoot2.json";

	private static int mLogLevel = Log.DEBUG;
	private static iPassFile mCcurrentLog = null; // Android Log.
	private static iPassFile mOldLog = null;
	private static Context mContext = null;
	private static int mCount = 0;
	/**
	 * SimpleDateFormat is not thread-safe. It is used only from getJSONLogString, which is reached
	 * only from the synchronized log methods holding the class lock.
	 */
	private static SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.US);
	private static int mTSCount = 0;
	private static TextToSpeech mTts = null;

	private static iPassFile mCcurrentTSLog = null;
	private static iPassFile mOldTSLog = null;

	private String tran = "";

	/**
	 * Initialize all the loggers
	 * 
	 * @param context
	 * @param mainProcess
	 */
	public static void createInstance(Context context, boolean mainProcess) {
		mContext = context;
		com.sollevel.jsonlog.connection.Log.createInstance(context);
		com.sollevel.jsonlog.activation.Log.createInstance(context);
		com.sollevel.jsonlog.network.Log.createInstance(context);
		DeviceEventLog.createInstance(context);
		// The main log must be opened before the troubleshoot log so that errors reported through
		// e() while opening it reach a file. Only the main process opens the troubleshoot log.
		// Elsewhere mTSFw stays null and troubleshoot-only messages reach no file.
		openLogFile(context);
		if (mainProcess)
			openTroubleShootLogFile(context);
	}

	private static void openTroubleShootLogFile(Context context) {
		File dirLog = context.getDir("LOG", Context.MODE_PRIVATE);
		iPassFile Log1 = new iPassFile(dirLog + "/" + TROUBLESHOOT1);
		iPassFile Log2 = new iPassFile(dirLog + "/" + TROUBLESHOOT2);
		try {
			if (Log1.lastModified() >= Log2.lastModified()) {
				mCcurrentTSLog = Log1;
				mOldTSLog = Log2;
			} else {
				mCcurrentTSLog = Log2;
				mOldTSLog = Log1;
			}

			mTSFw = new PrintWriter(new FileWriter(mCcurrentTSLog, true));
		} catch (Exception ex) {
			e(TAG, "Error opening troubleshoot log file " + ex.getMessage());
		}
	}

	private static void openLogFile(Context context) {
		File dirLog = context.getDir("LOG", Context.MODE_PRIVATE);
		iPassFile Log1 = new iPassFile(dirLog + "/" + LOG1);
		iPassFile Log2 = new iPassFile(dirLog + "/" + LOG2);
		try {
			// The more recently written file becomes current. When both are missing, both times
			// are 0 and LOG1 wins. Append mode keeps earlier entries across restarts.
			if (Log1.lastModified() >= Log2.lastModified()) {
				mCcurrentLog = Log1;
				mOldLog = Log2;
			} else {
				mCcurrentLog = Log2;
				mOldLog = Log1;
			}

			mFw = new PrintWriter(new FileWriter(mCcurrentLog, true));
		} catch (Exception e) {
			android.util.Log.e("OM.Log", "Error opening log file " + e.getMessage());
		}

		/*
		 * Delete log files left behind by older versions.
		 */
		try {
			deleteOldLogFiles(context);
		} catch (Exception e) {
			android.util.Log.e("OM.Log", "Error deleting old log files " + e.getMessage());
		}
	}

	public static void setLogLevel(int level) {
		mLogLevel = level;
		i(TAG, "setting log level to " + Integer.toString(mLogLevel));
		// mTts is built from mContext, so createInstance must run first. Leaving VERBOSE shuts the
		// engine down without clearing the reference. speak() checks the level as well, so the
		// stopped engine is not used.
		if (mLogLevel == VERBOSE) {
			if (mTts != null)
				mTts.shutdown();
			mTts = new TextToSpeech(mContext, new TextToSpeech.OnInitListener() {
				@Override
				public void onInit(int status) {
					if (status == TextToSpeech.SUCCESS) {
						mTts.setPitch((float) 1.2);
						mTts.setSpeechRate((float) 0.8);
					}
				}
			});
		} else if (mTts != null)
			mTts.shutdown();
	}

	public static int getLogLevel() {
		return mLogLevel;
	}

	/**
	 * Flush the buffer to file before it closes,
	 */
	public static void flush() {
		if (null != mFw) {
			mFw.flush();
		}
	}

	public static void flushTS() {
		if (null != mTSFw)
			mTSFw.flush();
	}

	/**
	 * Flush the log buffer and close the file
	 */
	public static void close() {
		// The troubleshoot writer is closed only when the main writer is open.
		if (null != mFw) {
			try {
				closeTS();
				mFw.flush();
				mFw.close();
			} catch (Exception e) {
				android.util.Log.e("OM.Log", e.getMessage());
			}
			mFw = null;
		}
	}

	private static void closeTS() {
		if (null != mTSFw) {
			try {
				mTSFw.flush();
				mTSFw.close();
			} catch (Exception ex) {
				e(TAG, ex.getMessage());
			}
			mTSFw = null;
		}
	}

	public static String getConcatenatedString(Object... msgs) {
		StringBuilder strBuilder = new StringBuilder();
		// Null arguments are skipped and each argument is followed by a space: ("a", null, 3)
		// gives "a 3 ". Null or no arguments give "".
		if (msgs != null) {
			for (Object args : msgs) {
				if (args != null)
					strBuilder.append(args).append(" ");
			}
		}
		return strBuilder.toString();
	}

	/**
	 * Logs at ASSERT level.
	 * 
	 * @param tag
	 * @param mesgs
	 */
	public static void a(String tag, Object... mesgs) {
		String logMessage = getConcatenatedString(mesgs);
		log(Log.ASSERT, tag, "", logMessage);
	}

	public static void e(String tag, Object... mesgs) {
		String logMessage = getConcatenatedString(mesgs);
		log(Log.ERROR, tag, "", logMessage);
	}

	public static void w(String tag, Object... mesgs) {
		String logMessage = getConcatenatedString(mesgs);
		log(Log.WARN, tag, "", logMessage);
	}

	public static void i(String tag, Object... mesgs) {
		String logMessage = getConcatenatedString(mesgs);
		log(Log.INFO, tag, "", logMessage);
	}

	public static void d(String tag, Object... mesgs) {
		String logMessage = getConcatenatedString(mesgs);
		log(Log.DEBUG, tag, "", logMessage);
	}

	public static void v(String tag, Object... mesgs) {
		String logMessage = getConcatenatedString(mesgs);
		log(Log.VERBOSE, tag, "", logMessage);
	}

	/*
	 * Log messages that need to be suppressed during release.
	 */
	public static void s(String tag, Object... mesgs) {
		String logMessage = getConcatenatedString(mesgs);
		log(Log.SUPPRESS, tag, "", logMessage);
	}

	/*
	 * Adds a <UI> tag to the message. This is useful when debugging from the
	 * log file when searching for text.
	 */
	public static void ui(String tag, Object mesgs) {
		String logMessage = Log.getConcatenatedString(mesgs);
		log(Log.INFO, tag, "", "<UI> " + logMessage);
	}

	/*
	 * Info logging with filters to hide private information such as user
	 * names and passwords. The filter types are FILTER_ENCRYPTED, FILTER_HASH,
	 * FILTER_COMPRESSED, see above.
	 */
	public static void i(int filter, String tag, Object... mesgs) {
		String logMessage = getConcatenatedString(mesgs);
		String encryptedString = Util.getLogFilteredString(logMessage, filter);
		log(Log.INFO, tag, "", encryptedString, filter);
	}

	public static void v(int filter, String tag, Object... mesgs) {
		String logMessage = getConcatenatedString(mesgs);
		String encryptedString = Util.getLogFilteredString(logMessage, filter);
		log(Log.VERBOSE, tag, "", encryptedString, filter);
	}

	public static void d(int filter, String tag, Object... mesgs) {
		String logMessage = getConcatenatedString(mesgs);
		String encryptedString = Util.getLogFilteredString(logMessage, filter);
		log(Log.DEBUG, tag, "", encryptedString, filter);
	}

	public static void e(int filter, String tag, Object... mesgs) {
		String logMessage = getConcatenatedString(mesgs);
		String encryptedString = Util.getLogFilteredString(logMessage, filter);
		log(Log.ERROR, tag, "", encryptedString, filter);
	}

	/**
	 * Log information to the troubleshooting log file only.
	 * 
	 * @param tag
	 * @param mesgs
	 */
	public static void logDiagInfo(String tag, Object... mesgs) {
		String logMessage = getConcatenatedString(mesgs);
		logTS(Log.INFO, false, tag, "", logMessage);
	}

	/**
	 * Log filtered information to the troubleshooting log file only.
	 * 
	 * @param tag
	 * @param mesgs
	 */
	public static void logDiagInfo(int filter, String tag, Object... mesgs) {
		String logMessage = getConcatenatedString(mesgs);
		String encryptedString = Util.getLogFilteredString(logMessage, filter);
		logTS(Log.INFO, false, tag, "", encryptedString, filter);
	}

	/**
	 * Log information to the troubleshooting log file and also to the regular
	 * log file.
	 * 
	 * @param tag
	 * @param mesgs
	 */
	public static void logDiagInfoEx(String tag, Object... mesgs) {
		String logMessage = getConcatenatedString(mesgs);
		logTS(Log.INFO, true, tag, "", logMessage);
	}

	/**
	 * Logs at the given level.
	 * 
	 * @param logLevel
	 * @param tag
	 * @param mesgs
	 */
	public static void logEx(int logLevel, String tag, Object... mesgs) {
		String logMessage = getConcatenatedString(mesgs);
		log(logLevel, tag, "", logMessage);
	}

	public static void speak(String mesg) {
		// This speaks only while the level is VERBOSE or lower and an engine exists.
		if (mLogLevel <= VERBOSE) {
			if (mTts != null) {
				mTts.speak(mesg, TextToSpeech.QUEUE_ADD, null);
			}
		}
	}

	/** Get an appropriate tag from the Object */
	public static String getTag(Object o) {
		// "com.sollevel.util.Log" gives "OM.Log". Nested classes keep the '$', as in
		// "OM.Outer$Inner". A null object throws.
		String className = o.getClass().getName();
		int index = className.lastIndexOf(".");
		if (index != -1)
			className = className.substring(index + 1);
		return "OM." + className;
	}

	/**
	 * Maps a log level to its one-letter code, '?' if out of range.
	 * 
	 * @param level
	 */
	private static char level2Char(int level) {
		// This string is indexed directly by level value: 2 gives 'v', 3 'd', 4 'i', 5 'w' and 6
		// 'E'. The two leading characters only pad indexes 0 and 1. ASSERT, SUPPRESS and anything
		// outside 2..6 give '?'.
		final String msgHeader = "__vdiwE";
		char ch = '?';

		if (level >= Log.VERBOSE && level <= Log.ERROR)
			ch = msgHeader.charAt(level);

		return ch;
	}

	/**
	 * Messages below the current level are dropped and SUPPRESS messages are never logged. Setting
	 * the level to SUPPRESS silences everything, ASSERT included.
	 */
	private static boolean isLoggable(int level) {
		boolean canLog = true;
		// log level is restricted internally as well as by Android
		if ((level < mLogLevel) || (level == Log.SUPPRESS) || (mLogLevel == Log.SUPPRESS))
			canLog = false;
		return canLog;
	}

	public synchronized static void log(int level, String tag, String transactionId, String mesg) {
		log(level, tag, transactionId, mesg, 0);
	}

	public synchronized static void log(int level, String tag, String transactionId, String mesg, int filter) {
		try {
			if (isLoggable(level)) {
				if (mesg == null)
					mesg = "";
				android.util.Log.println(level, tag, mesg);
				// Without an open file, the message has still reached logcat above.
				if (mFw != null) {
					JSONObject jsonObjectData = getJSONLogString(level, tag, mesg, transactionId, new java.util.Date(),
							filter);
					// Each entry is one JSON object plus a trailing comma. The file is therefore a
					// comma-separated sequence, not a single JSON document; readers must wrap it
					// and drop the last comma.
					mFw.println(jsonObjectData + ",");

					/*
					 * Flush the file every 100 times, and also check for file
					 * size. If the file size is greater than the limit, open
					 * the other Log file and make it current.
					 */
					doMaintenance();

				} else {
					android.util.Log.println(level, "OM", "File handle is null");
				}
			}
		} catch (Exception e) {
			// Failures go to logcat only, at the message's own level, with the calling thread id
			// so they can be matched to their thread.
			android.util.Log.println(level, "OM", tag + "(" + Thread.currentThread().getId() + ") log exception "
					+ e.getMessage());
		}
	}

	public synchronized static void logTS(int level, boolean alsoAddToDebug, String tag, String transactionId,
			String mesg) {
		logTS(level, alsoAddToDebug, tag, transactionId, mesg, 0);
	}

	/**
	 * log Diagonstic information to log file that can be retrieved with
	 * "Troubleshooting log".
	 * 
	 * @param level
	 * @param alsoAddToDebug
	 * @param tag
	 * @param transactionId
	 * @param mesg
	 */
	public synchronized static void logTS(int level, boolean alsoAddToDebug, String tag, String transactionId,
			String mesg, int filter) {
		// With alsoAddToDebug set, the message goes through log() first, so it reaches logcat
		// twice and is written to both files. The class lock is reentrant, so the nested
		// synchronized call does not block.
		try {
			// TODO how to avoid call to log()if only diaginfo
			if (alsoAddToDebug)
				log(level, tag, "", mesg);
			if (isLoggable(level)) {
				if (mTSFw != null) {
					if (mesg == null)
						mesg = "";
					android.util.Log.println(level, tag, mesg);

					// Json data
					JSONObject jsonObjectData = getJSONLogString(level, tag, mesg, transactionId, new java.util.Date(),
							filter);
					// Log to file
					if (mTSFw != null) {
						mTSFw.println(jsonObjectData.toString() + ",");

						/*
						 * Flush the file every 100 times, and also check for
						 * file size. If the file size is greater than 1Mb,
						 * open the other Log file and make it current.
						 */
						doTSMaintenance();
					}
				}
			}
		} catch (Exception e) {
			android.util.Log.println(level, "OM", tag + "(" + Thread.currentThread().getId() + ") log exception "
					+ e.getMessage());
		}
	}

	private static JSONObject getJSONLogString(int level, String tag, String msg, String transactionId, Date date,
			int filter) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		// The short zone name that is in effect at the entry's time, e.g. "PST" in winter, "PDT" in summer.
		TimeZone zone = TimeZone.getDefault();
		String timeStamp = zone.getDisplayName(zone.inDaylightTime(date), TimeZone.SHORT, Locale.ENGLISH) + " "
				+ mDateFormat.format(date);
		jsonObject.put("d", timeStamp);

		// For example, pid 1234, thread 1, DEBUG and tag "OM.Log" give "1234-1-d-OM.Log".
		String threadId = android.os.Process.myPid() + "-" + Thread.currentThread().getId() + "-"
				+ level2Char(level) + "-" + tag;
		// A filter of 0 or an unknown value adds no "f" field.
		if (filter != 0) {
			if (filter == FILTER_ENCRYPTED || filter == FILTER_COMPRESSED || filter == FILTER_HASH) {
				jsonObject.put("f", getObfuscationLevel(filter));
			}
		}

		jsonObject.put("c", threadId);
		if (!StringUtil.isNullOrEmpty(transactionId))
			jsonObject.put("t", transactionId);
		jsonObject.put("l", msg);
		return jsonObject;
	}

	/**
	 * These cases match FILTER_ENCRYPTED, FILTER_HASH and FILTER_COMPRESSED.
	 */
	private static String getObfuscationLevel(int filter) {
		String obfuscationLvl = "?";
		switch (filter) {
		case 1:
			obfuscationLvl = "E";
			break;
		case 2:
			obfuscationLvl = "H";
			break;
		case 3:
			obfuscationLvl = "C";
			break;
		default:
			break;
		}
		return obfuscationLvl;
	}

	private static void doTSMaintenance() throws IOException {
		if ((++mTSCount % 100) == 0) {
			mTSFw.flush();
			// MAX ALLOWED LOG SIZE
			if (mCcurrentTSLog.length() > 1000000) {
				mTSFw.close();
				iPassFile temp = mCcurrentTSLog;
				mCcurrentTSLog = mOldTSLog;
				mOldTSLog = temp;
				mTSFw = new PrintWriter(new FileWriter(mCcurrentTSLog, false));
			}
		}
	}

	public static synchronized void createTempLogFiles() {
		flush(); // write the current buffer to file
		if (null != mFw)
			mFw.close();

		String logDir = mContext.getDir("LOG", Context.MODE_PRIVATE).getAbsolutePath();
		renameAndDelete(logDir, LOG1, TEMP_LOG1);
		renameAndDelete(logDir, LOG2, TEMP_LOG2);
		// Resetting the counter restarts the every-100-writes maintenance cadence for the new
		// files.
		mCount = 0; // reset the count to remaining logic still works.

		createLogFiles();
	}

	private static void createLogFiles() {
		String logDir = mContext.getDir("LOG", Context.MODE_PRIVATE).getAbsolutePath();
		// After the rename to temp files, LOG1 is always the current file and LOG2 the next
		// rotation target.
		mCcurrentLog = new iPassFile(logDir + File.separator + LOG1);
		mOldLog = new iPassFile(logDir + File.separator + LOG2);

		try {
			mFw = new PrintWriter(new FileWriter(mCcurrentLog, true));
		} catch (IOException e) {
			e(TAG, e.getMessage());
		}

	}

	public static synchronized void createTempTSLogFiles() {
		flushTS(); // write the current buffer to file
		if (null != mTSFw)
			mTSFw.close();
		String logDir = mContext.getDir("LOG", Context.MODE_PRIVATE).getAbsolutePath();
		renameAndDelete(logDir, TROUBLESHOOT1, TEMP_TS_LOG1);
		renameAndDelete(logDir, TROUBLESHOOT2, TEMP_TS_LOG2);
		mTSCount = 0;
		createTSLogFiles();
	}

	private static void createTSLogFiles() {
		String logDir = mContext.getDir("LOG", Context.MODE_PRIVATE).getAbsolutePath();
		mCcurrentTSLog = new iPassFile(logDir + File.separator + TROUBLESHOOT1);
		mOldTSLog = new iPassFile(logDir + File.separator + TROUBLESHOOT2);

		try {
			mTSFw = new PrintWriter(new FileWriter(mCcurrentTSLog, true));
		} catch (IOException e) {
			e(TAG, e.getMessage());
		}
	}

	private static void renameAndDelete(String dir, String srcName, String destName) {
		File file = new File(dir + File.separator + srcName);
		if (file.exists()) {
			// After a successful rename nothing remains at the old path. If the rename fails, the
			// source is deleted anyway.
			file.renameTo(new File(dir + File.separator + destName));
			file.delete();
		}
	}

	/*
	 * Also checks the size of the EasyWiFi log file.
	 */
	private synchronized static void doMaintenance() throws IOException {
		// The flush and size check happen only on every 100th write, so a file can exceed its
		// limit by up to 99 entries before it rotates.
		if ((++mCount % 100) == 0) {
			mFw.flush();

			// MAX ALLOWED LOG SIZE
			if (mCcurrentLog.length() > 2000000) {
				mFw.close();
				iPassFile temp = mCcurrentLog;
				mCcurrentLog = mOldLog;
				mOldLog = temp;
				// Append is false here, so the older file is truncated and reused. Its new
				// modification time makes it the one picked as current on the next start.
				mFw = new PrintWriter(new FileWriter(mCcurrentLog, false));
			}

			// clean up the EasyWiFi log file once it grows too large
			iPassFile easyWifiFile = new iPassFile(Constants.OM_DIR + "easywifi.txt");
			if (easyWifiFile.exists() && easyWifiFile.length() > 500000) {
				try {
					iPassFile easyWifiBakFile = new iPassFile(Constants.OM_DIR + "easywifi_bak.txt");

					// The delete sits in the same try, so if the copy throws, the file is kept.
					easyWifiBakFile.copyFile(easyWifiFile);
					easyWifiFile.delete();
				} catch (Exception ex) {
					e("Log", ex.getMessage());
				}
			}
		}
	}

	public static String getStackTraceString(Exception e) {
		return android.util.Log.getStackTraceString(e);
	}

	public static String getFilteredLogLines(String filter) throws Exception {
		flush(); // to write the current buffer to file.

		// Only the current file is read; entries already rotated into the other file are not
		// returned.
		File[] FileList = { mCcurrentLog };
		StringBuilder sb = new StringBuilder();
		for (File f : FileList) {
			getLinesFromFile(filter, f, sb);
		}
		return sb.toString();
	}

	private static void getLinesFromFile(String filter, File f, StringBuilder sb) throws IOException {
		String s;
		int count = 0;
		if (sb != null) {
			BufferedReader reader = new BufferedReader(new FileReader(f));
			try {
				while ((s = reader.readLine()) != null) {
					count++;
					// An empty filter returns every line. Yielding every 100 lines lets other
					// threads run during long reads.
					if (filter.isEmpty() || s.contains(filter))
						sb.append(s + "\n");
					if ((count % 100) == 0) {
						Thread.yield();
					}
				}
			} finally {
				reader.close();
			}
		}
	}

	private static void deleteOldLogFiles(Context context) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		boolean deleted = sharedPref.getBoolean(OLD_LOGS_DELETED, false);

		// This runs once per install. The flag is set even if some deletions failed, since
		// deleteLogFile only logs errors. commit() writes synchronously.
		if (deleted == false) {
			String logDir = context.getDir("LOG", Context.MODE_PRIVATE).getAbsolutePath();
			deleteLogFile(logDir + File.separator + "om1.txt");
			deleteLogFile(logDir + File.separator + "om2.txt");
			deleteLogFile(logDir + File.separator + "ds1.txt");
			deleteLogFile(logDir + File.separator + "ds2.txt");
			deleteLogFile(logDir + File.separator + "troubleshoot1.LOG");
			deleteLogFile(logDir + File.separator + "troubleshoot2.LOG");
			deleteLogFile(logDir + File.separator + "ConnectionInfo");
			deleteLogFile(logDir + File.separator + "OMDiagnostic.xml");

			// set flag to true
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putBoolean(OLD_LOGS_DELETED, true);
			editor.commit();
		}
	}

	private static void deleteLogFile(String strFilePath) {
		try {
			iPassFile file = new iPassFile(strFilePath);
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
			e(TAG, e.getMessage());
		}
	}

}
