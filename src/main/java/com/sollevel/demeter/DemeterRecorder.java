package com.sollevel.demeter;

import android.content.Context;

import com.sollevel.data.ApplicationPrefs;
import com.sollevel.data.Config;
import com.sollevel.sqm.SQMDataCollector;
import com.sollevel.sqm.SQM_ERR_CODE;
import com.sollevel.util.DeviceInfo;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;

import java.io.File;

/**
 * DemeterRecorder
 *
 * Demeter record writer class.
 * Used to write DemeterRecord objects through the SQM data collector.
 */
class DemeterRecorder {
	private static String TAG ="OM.DemeterRecorder";
	protected static File mDemeterDir;
	protected static String mFileName;
	private Context mContext;
	/**
	 * Demeter Recorder Class
	 * @param forTest - set true/false for test/production records
	 * @param context - application context
	 */
	DemeterRecorder(boolean forTest, Context context) { 
		// Test mode is set on DemeterRecord as a class, not on this recorder instance.
		DemeterRecord.setTestMode(forTest);
		mContext = context;
	}
	
	/**
	 * Create Record File - builds the event record and writes it through the SQM data collector
	 * @param context
	 * @param recType - record type
	 * @param connString
	 * @param sessionId
	 */
	public void createRecordFile(Context context,
								 String recType, 
								 String connString,
								 String sessionId) {
	// Serializes record building and writing for each recorder instance.
	synchronized(this) {
		Log.d(TAG, "createRecordFile for",recType,"type");
		DemeterRecord demRec = new DemeterRecord(connString);
		Config cfg = Config.getInstance(context);
		String defaultProfileID = "";
		String defaultProfileVersion = "";
		if (StringUtil.isNullOrEmpty(cfg.getProfileID())) {
			defaultProfileID = "";
		} else {
			defaultProfileID = cfg.getProfileID().trim();
		}
		if (StringUtil.isNullOrEmpty(cfg.getProfileVersion())) {
			defaultProfileVersion = "";
		} else {
			defaultProfileVersion = cfg.getProfileVersion().trim();
		}
		String profileIDVersion = "";
		// Both parts are needed. ID "123" with version "4" gives "123.V4", and if either is
		// missing the attribute is empty.
		if (StringUtil.isNullOrEmpty(defaultProfileID) || StringUtil.isNullOrEmpty(defaultProfileVersion))
		{
			profileIDVersion = "";
		} else {
			profileIDVersion = String.format("%s.V%s", defaultProfileID, defaultProfileVersion);
		}
		
		String cID = null;
		ApplicationPrefs appPrefs = ApplicationPrefs.getInstance(context);

		// A default client ID is replaced by the secured device ID.
		if (appPrefs.isDefaultClientId()) {
			cID = DeviceInfo.getSecuredDeviceId(context);
		} else {
			cID = ApplicationPrefs.getInstance(mContext).getClientID();
		}
		demRec.setRecType(recType);
		demRec.setAttribute(
				"extAttr1",
				profileIDVersion);
		demRec.setAttribute(
				"extAttr2",
				cID);
		demRec.setAttribute(
				"extAttr3",
				sessionId);
		// activated state 3 means the app is suspended
		if(appPrefs.getAppActivatedState() == 3){
			demRec.setAttribute("extAttr4", "suspended");
		}
		SQMDataCollector mSQMDataCollector = SQMDataCollector.getInstance(context);

		// The returned status is only logged and is not passed back to callers.
		SQM_ERR_CODE retStatus = mSQMDataCollector.WriteSQMRecord(demRec);
		Log.d(TAG,"WriteSQMRecord returned:"+retStatus);
	}}
}
