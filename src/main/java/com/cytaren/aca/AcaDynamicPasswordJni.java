package com.cytaren.aca;

import com.cytaren.proguard.NonObfuscateable;
import com.sollevel.util.Log;

public class AcaDynamicPasswordJni implements NonObfuscateable {

    private static final String TAG = "OM.AcaDynamicPasswordJni";

    static {
        // Runs when the class loads. If the native library is missing, loading the class fails
        // with an Error, not an Exception.
        System.loadLibrary("dyncred-jni");
    }

    /**
     * PlatformIdentifier : 0x00 - Android <br>
     * 0x01 - IOS <br>
     * 0x02 - Windows Phone <br>
     * 0x03 - Windows Desktop <br>
     * 0x04 - Mac <br>
     * 0x05 - Windows Touch<br>
     */
    public enum PLATFORM_IDENTIFIER {
        eANDROID((byte) 0x00), eIOS((byte) 0x01), eWINDOWS_PHONE((byte) 0x02), eWINDOWS_DESKTOP(
                (byte) 0x03), eMAC((byte) 0x04), eWINDOWS_TOUCH((byte) 0x05);

        private byte value;

        private PLATFORM_IDENTIFIER(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }
    }

    /**
     * Generates the dynamic password through the native library; returns an empty string if
     * generation fails.
     */
    public static String getDynamicPassword(String authCookie, String secret, int platform,
            String counter, String dialerId) {
        String dynpwd = "";
        try {
            // The catch covers Exceptions only. A null returned by the native call is passed back
            // unchanged.
            dynpwd = generateDynamicPassword(authCookie, secret, platform, counter, dialerId);
        } catch (Exception e) {
            Log.e(TAG, e);
        }

        // Only the length is logged, so the password itself never reaches the log.
        Log.i(TAG,
                new Object[] {
                        "dynamic password length:", null == dynpwd ? 0 : dynpwd.length() });

        return dynpwd;
    }

    private static native String generateDynamicPassword(String authCookie, String secret,
            int platform, String counter, String dialerId);

}
