package com.sollevel.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * String helpers shared by the SDK.
 */
public class StringUtil {

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static String null2Empty(String str) {
		return str == null ? "" : str;
	}

	/** "AB" gives "4142". */
	public static String asciiToHex(String ascii) {
		StringBuilder hex = new StringBuilder();
		for (byte b : ascii.getBytes(java.nio.charset.StandardCharsets.UTF_8))
			hex.append(String.format("%02X", b & 0xff));
		return hex.toString();
	}

	/** "4142" gives "AB". */
	public static String hexToAscii(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
	}

	/** "00:23:04:6f:28:7d" gives "0023046F287D". */
	public static String stripBssid(String bssid) {
		return bssid == null ? null : bssid.replace(":", "").toUpperCase(Locale.US);
	}

	public static String getCurrentTimeInUTC() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}

	public static String XmlEscape(String str) {
		if (str == null)
			return null;
		return str.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	/** Android's int address (little-endian), as WifiInfo.getIpAddress gives it, in dotted form. */
	public static String ipAddressToString(int ip) {
		return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
	}
}
