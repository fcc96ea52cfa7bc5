package com.sollevel.themis.dns;

import android.content.Context;

import com.cytaren.themis.dns.JniHelper;
import com.sollevel.data.Config;
import com.sollevel.themis.Crypto;
import com.sollevel.themis.DNSUtil;
import com.sollevel.util.Log;

import org.json.JSONObject;
import org.spongycastle.crypto.params.ECPublicKeyParameters;

/**
 * Holds the outcome of one key exchange with the Themis server over DNS. The getters return null,
 * and getResponseData returns an empty string, until performKeyExchange has succeeded.
 */
public class DnsKeyExchanger {

    private static String TAG = "OM.ThemisDns.KeyExchanger";

    private String mCallerId;
    private String mClientId;
    private String mPublicKeyX;
    private String mPublicKeyY;
    private boolean mSuccess = false;
    private String mResponseData = "";

    /**
     * Indicate whether the a successful Key exchange request was performed
     * or not.
     *
     * @return indicate success or failure
     */
    public boolean isSuccessful() {
        // True only after a success response was received and all four JSON fields were read.
        return mSuccess;
    }

    /**
     * Get the server-assigned caller-id to be used for the current session.
     * 
     * @return the caller-id
     */
    public String getCallerId() {
        return this.mCallerId;
    }

    /**
     * Get the client ID.
     * 
     * @return the client ID.
     */
    public String getClientId() {
        return this.mClientId;
    }

    /**
     * Get the public key X value.
     * 
     * @return the public key X value.
     */
    public String getPublicKeyX() {
        return this.mPublicKeyX;
    }

    /**
     * Get the public key Y value.
     * 
     *  @return the public key Y value
     */
    public String getPublicKeyY() {
        return this.mPublicKeyY;
    }

    /**
     * Get the raw response data.
     * 
     *  @return response data
     */
    public String getResponseData() {
        return this.mResponseData;
    }

    /**
     * Perform a key exchange request.
     * 
     * @param publicKey the public key
     */
    public void performKeyExchange(Context context, ECPublicKeyParameters publicKey) {

        // Construct the data for the key exchange
        try {
            // Log the byte lengths of the client's x and y values
            Log.d(TAG, "clientX len:", String.valueOf(publicKey.getQ().getX().toBigInteger().toByteArray().length),
                    " clientY len:", String.valueOf(publicKey.getQ().getY().toBigInteger().toByteArray().length));

            // BigInteger.toByteArray yields a variable length: an extra leading zero byte when the
            // top bit is set, fewer bytes for small values. Padding gives each coordinate a fixed
            // width before hex encoding.
            byte[] x = Crypto.padTo66Bytes(publicKey.getQ().getX().toBigInteger().toByteArray());
            String clientX = Crypto.toHex(x);

            byte[] y = Crypto.padTo66Bytes(publicKey.getQ().getY().toBigInteger().toByteArray());
            String clientY = Crypto.toHex(y);

            JniHelper jni = new JniHelper(context);
            JniHelper.ThemisMessageHeader header = new JniHelper.ThemisMessageHeader();
            // A fixed caller-id is sent here; the server-assigned one is only known once the
            // response below is parsed.
            String callerId = "0000000000000";
            Config config = Config.getInstance(context);
            String kronosDnsHostName = config.getKronosDnsHostNameSuffix();
            JniHelper.PreparedQuery pq = new JniHelper.PreparedQuery();

            // Construct key exchange packet
            int ret = jni.JniCreateThemisMsgKeyExchange(header, callerId, clientX, clientY, kronosDnsHostName, pq);

            // A non-zero result means no query was built, so nothing is sent.
            if (ret != 0) {
                Log.e("Could not create key exchange packet... error = ", ret);
            } else {
                // Send request
                DNSUtil dnsUtil = new DNSUtil();
                StringBuilder responseData = new StringBuilder();
                boolean requestSuccessful = dnsUtil.sendDNSRequest(pq.query, 30000, responseData);

                // An empty response body is handled the same as a failed request.
                if (requestSuccessful && responseData.length() > 0) {
                    JniHelper.ThemisResponseMsgAction rma = new JniHelper.ThemisResponseMsgAction();
                    jni.JniProcessThemisMsgKeyExchangeResponse(header, responseData.toString(), rma);

                    if (processResponseMsgAction(rma)) {
                        JSONObject json = new JSONObject(mResponseData);
                        // Fields are assigned one by one. A missing key throws part-way, leaving
                        // earlier fields set while mSuccess stays false.
                        this.mCallerId = json.getString("id");
                        this.mClientId = json.getString("cid");
                        this.mPublicKeyX = json.getString("kx");
                        this.mPublicKeyY = json.getString("ky");
                        // Set last so it is true only when every field above was read.
                        this.mSuccess = true;
                    }
                } else {
                    Log.e(TAG, "No response from server, no Themis key available");
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
    }

    /**
     * Process the Themis Response message sent by Themis server.
     * 
     * @param responseMsgAction the response message action.
     */
    private boolean processResponseMsgAction(JniHelper.ThemisResponseMsgAction responseMsgAction) {
        // Only THEMIS_SUCCESS stores the response data. Every other action returns false and
        // leaves mResponseData with its previous value.
        boolean res = false;
        switch (responseMsgAction.getAction()) {
            case THEMIS_SUCCESS:
                mResponseData = responseMsgAction.mResponseData;
                res = true;
                break;
            case THEMIS_MISC_FAILURE:
            case THEMIS_UNKNOWN:
            case THEMIS_BAD_PACKET:
            case THEMIS_BAD_CRYPTO:
            case THEMIS_FAILURE:
                res = false;
                break;
            default:
                // should not go here
                break;
        }
        return res;
    }
}
