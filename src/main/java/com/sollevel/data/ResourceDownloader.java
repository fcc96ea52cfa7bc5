package com.sollevel.data;

import android.content.Context;

import com.sollevel.util.Log;
import com.sollevel.util.ZipUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads resources into one of the app's private folders (Context.getDir), each under the last
 * segment of its URL; the last download can then be unzipped in place.
 */
public class ResourceDownloader {
	private static final String TAG = "OM.ResourceDownloader";
	private final File mDir;
	private File mLastFile;

	public ResourceDownloader(Context context, String dirName) {
		mDir = context.getDir(dirName, Context.MODE_PRIVATE);
	}

	/** False unless the server answered 200 and the whole body was stored. */
	public boolean downloadToInternalMemory(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "download of " + url + " answered " + conn.getResponseCode());
				return false;
			}
			String path = conn.getURL().getPath();
			File file = new File(mDir, path.substring(path.lastIndexOf('/') + 1));
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;)
					out.write(buf, 0, n);
			}
			mLastFile = file;
			return true;
		} catch (Exception e) {
			Log.e(TAG, "download of " + url + " failed: " + e.getMessage());
			return false;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/** Unzips the last download into the folder and removes the archive. */
	public boolean deCompressResource() {
		if (mLastFile == null)
			return false;
		try {
			ZipUtil.unzip(mLastFile, mDir);
			return mLastFile.delete();
		} catch (Exception e) {
			Log.e(TAG, "unzip of " + mLastFile + " failed: " + e.getMessage());
			return false;
		}
	}
}
