package com.sollevel.demeter;

import android.content.Context;

import com.sollevel.R;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the queued Demeter record files to the data collector, one POST each, and deletes a file
 * once the collector accepted it. Files that fail stay queued for the next upload.
 */
class DemeterUploader {
	private static final String TAG = "OM.DemeterUploader";
	private static final int TIMEOUT_MS = 30 * 1000;
	private Context mContext;

	DemeterUploader(Context context) {
		mContext = context;
	}

	void uploadRecords(String baseDir, String subDir) {
		String url = mContext.getString(R.string.demeter_collector_url);
		File[] records = new File(mContext.getDir(baseDir, Context.MODE_PRIVATE), subDir).listFiles();
		if (StringUtil.isNullOrEmpty(url) || records == null) {
			Log.i(TAG, "nothing to upload, url:", url);
			return;
		}
		for (File record : records) {
			if (record.isFile() && post(url, record))
				record.delete();
		}
	}

	private boolean post(String url, File record) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml");
			byte[] buffer = new byte[8192];
			try (InputStream in = new FileInputStream(record); OutputStream out = conn.getOutputStream()) {
				for (int n; (n = in.read(buffer)) > 0; )
					out.write(buffer, 0, n);
			}
			int status = conn.getResponseCode();
			Log.d(TAG, "upload", record.getName(), "status:", status);
			return status >= 200 && status < 300;
		} catch (IOException e) {
			Log.e(TAG, "upload failed:", e.getMessage());
			return false;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
