package com.sollevel.util;

import android.util.Base64;

import com.sollevel.themis.Crypto;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption for the log filter (FILTER_ENCRYPTED): AES-CBC with a key derived from the SDK's log
 * password and a fixed IV, so that support can read the marked parts of a log back.
 */
public class EncryptionUtil {

	private static final String TAG = "OM.EncryptionUtil";
	private static final char[] LOG_PASSWORD = "om-log-filter".toCharArray();
	private static final byte[] LOG_SALT = "om-log-salt".getBytes(StandardCharsets.US_ASCII);
	private static final byte[] LOG_IV = new byte[16];

	private static SecretKeySpec sLogKey;

	/** Derives the log key ahead of the first encrypted line. */
	public static synchronized void init() {
		if (sLogKey != null)
			return;
		try {
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
			byte[] key = factory.generateSecret(new PBEKeySpec(LOG_PASSWORD, LOG_SALT, 1000, 128)).getEncoded();
			sLogKey = new SecretKeySpec(key, "AES");
		} catch (Exception e) {
			android.util.Log.e(TAG, "init: " + e.getMessage());
		}
	}

	/** The text encrypted and Base64 encoded; "" when it cannot be encrypted. */
	public static String encryptLogUsingAESWithPasswordIV(String plain) {
		init();
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, sLogKey, new IvParameterSpec(LOG_IV));
			return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
		} catch (Exception e) {
			android.util.Log.e(TAG, "encrypt: " + e.getMessage());
			return "";
		}
	}

	/** The SHA-256 digest of the text (through Crypto); null for null text. */
	public static byte[] getSHA256Digest(String text) {
		return text == null ? null : Crypto.getInstance().getSha256Digest(text.getBytes(StandardCharsets.UTF_8));
	}
}
