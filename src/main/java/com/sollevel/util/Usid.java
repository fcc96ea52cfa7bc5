package com.sollevel.util;

/**
 * Parts of the SDK's session ids.
 */
public class Usid {

    private static final String DIGITS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";

    /**
     * The counter in base 64 (URL-safe digits, most significant first), padded to the given
     * number of digits; higher digits than that are dropped.
     */
    public static String getEncodedCounter(long counter, int digits) {
        char[] encoded = new char[digits];
        for (int i = digits - 1; i >= 0; i--) {
            encoded[i] = DIGITS.charAt((int) (counter & 63));
            counter >>>= 6;
        }
        return new String(encoded);
    }
}
