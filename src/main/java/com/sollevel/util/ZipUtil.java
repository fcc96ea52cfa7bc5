package com.sollevel.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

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
}
