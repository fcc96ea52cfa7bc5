package com.sollevel.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Compression of data the SDK sends out.
 */
public class ZipUtil {
	private static final String TAG = "OM.ZipUtil";

	/**
	 * GZIP of the UTF-8 text; null for null text or on failure.
	 */
	public static byte[] compress(String text) {
		if (text == null)
			return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
			gzip.write(text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			Log.e(TAG, "compress failed:", e.getMessage());
			return null;
		}
		return out.toByteArray();
	}

	/** Copies the raw zip resource to dstPath and unzips it into that file's folder. */
	public static void extractZipResource(Context context, int rawResId, String dstPath) {
		File dst = new File(dstPath);
		dst.getParentFile().mkdirs();
		try (InputStream in = context.getResources().openRawResource(rawResId);
				OutputStream out = new FileOutputStream(dst)) {
			copy(in, out);
			unzip(dst, dst.getParentFile());
		} catch (IOException e) {
			Log.e(TAG, "extract failed:", e.getMessage());
		}
	}

	/** Unzips the archive into the folder; returns the names of the files written. */
	public static java.util.List<String> unzip(File zip, File folder) throws IOException {
		java.util.List<String> written = new java.util.ArrayList<String>();
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
			for (ZipEntry e; (e = in.getNextEntry()) != null;) {
				File f = new File(folder, e.getName());
				if (!f.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator))
					continue;
				if (e.isDirectory()) {
					f.mkdirs();
					continue;
				}
				f.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(f)) {
					copy(in, out);
				}
				written.add(e.getName());
			}
		}
		return written;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
	}
}
