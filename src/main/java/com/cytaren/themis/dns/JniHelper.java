package com.cytaren.themis.dns;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

import org.xbill.DNS.utils.base32;

/**
 * Plain-Java stand-in for the native Themis DNS message library (its JNI library is not
 * available). It encodes Themis messages as DNS query names and decodes the TXT answers.
 * <p>
 * Query name: {@code <data labels>.<message id>.<type>.<caller id>.<dns suffix>}, where the data is
 * base32hex (lowercase, no padding) in labels of at most 53 characters, the message id is four hex
 * digits and the type is {@code k} (key exchange: the client's X and Y, 66 bytes each) or
 * {@code q} (AP query: the encrypted query bytes).
 * <p>
 * Answer (the TXT strings joined): {@code <action ordinal>.<message id>.<base64 of the response JSON>}.
 */
public class JniHelper {

    public enum ThemisAction {
        THEMIS_SUCCESS,
        THEMIS_MISC_FAILURE,
        THEMIS_UNKNOWN,
        THEMIS_BAD_PACKET,
        THEMIS_BAD_CRYPTO,
        THEMIS_FAILURE
    }

    /** Per-message state shared by the create and process calls of one message. */
    public static class ThemisMessageHeader {
        public int mMessageId;
        public String mCallerId;
    }

    public static class PreparedQuery {
        public String query;
    }

    public static class ThemisResponseMsgAction {
        ThemisAction mAction = ThemisAction.THEMIS_UNKNOWN;
        public String mResponseData;

        public ThemisAction getAction() {
            return mAction;
        }

        @Override
        public String toString() {
            return mAction + " " + mResponseData;
        }
    }

    public static final String TYPE_KEY_EXCHANGE = "k";
    public static final String TYPE_AP_QUERY = "q";
    private static final int LABEL_LENGTH = 53;
    private static final base32 BASE32 = new base32(base32.Alphabet.BASE32HEX, false, true);
    private static final SecureRandom RANDOM = new SecureRandom();

    public JniHelper(Context context) {
    }

    public int JniCreateThemisMsgKeyExchange(ThemisMessageHeader header, String callerId, String clientX,
            String clientY, String dnsSuffix, PreparedQuery query) {
        if (clientX == null || clientY == null || clientX.length() != 132 || clientY.length() != 132)
            return 1;
        return createQuery(header, TYPE_KEY_EXCHANGE, callerId, clientX + clientY, dnsSuffix, query);
    }

    /**
     * @param encryptedHex the AP query encrypted with the session key, as hex (IV first)
     */
    public int JniCreateThemisMsgAPQuery(ThemisMessageHeader header, String callerId, String encryptedHex,
            String dnsSuffix, PreparedQuery query) {
        return createQuery(header, TYPE_AP_QUERY, callerId, encryptedHex, dnsSuffix, query);
    }

    public int JniProcessThemisMsgKeyExchangeResponse(ThemisMessageHeader header, String data,
            ThemisResponseMsgAction action) {
        return processResponse(header, data, action);
    }

    public int JniProcessThemisMsgAPQueryResponse(ThemisMessageHeader header, int apCount, String data,
            ThemisResponseMsgAction action) {
        return processResponse(header, data, action);
    }

    private int createQuery(ThemisMessageHeader header, String type, String callerId, String hexData,
            String dnsSuffix, PreparedQuery query) {
        if (callerId == null || callerId.isEmpty() || dnsSuffix == null || dnsSuffix.isEmpty()
                || hexData == null || hexData.isEmpty() || hexData.length() % 2 != 0)
            return 1;
        byte[] data = new byte[hexData.length() / 2];
        for (int i = 0; i < data.length; i++) {
            int hi = Character.digit(hexData.charAt(2 * i), 16);
            int lo = Character.digit(hexData.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0)
                return 1;
            data[i] = (byte) (hi << 4 | lo);
        }
        String encoded = BASE32.toString(data);
        header.mMessageId = RANDOM.nextInt(0x10000);
        header.mCallerId = callerId;
        StringBuilder name = new StringBuilder();
        for (int i = 0; i < encoded.length(); i += LABEL_LENGTH)
            name.append(encoded, i, Math.min(encoded.length(), i + LABEL_LENGTH)).append('.');
        name.append(String.format("%04x", header.mMessageId)).append('.').append(type).append('.')
                .append(callerId).append('.').append(dnsSuffix);
        // a DNS name holds at most 253 characters
        if (name.length() > 253)
            return 2;
        query.query = name.toString();
        return 0;
    }

    private int processResponse(ThemisMessageHeader header, String data, ThemisResponseMsgAction action) {
        action.mAction = ThemisAction.THEMIS_BAD_PACKET;
        action.mResponseData = null;
        if (data == null)
            return 1;
        String text = data.replace("\"", "").replace(" ", "");
        String[] parts = text.split("\\.", 3);
        try {
            if (parts.length != 3 || Integer.parseInt(parts[1], 16) != header.mMessageId)
                return 1;
            ThemisAction result = ThemisAction.values()[Integer.parseInt(parts[0])];
            action.mResponseData = new String(Base64.getDecoder().decode(parts[2]), StandardCharsets.UTF_8);
            action.mAction = result;
        } catch (RuntimeException e) {
            return 1;
        }
        return 0;
    }
}
