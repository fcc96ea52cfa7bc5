package com.sollevel.themis;

import android.content.Context;

import com.sollevel.themis.dns.DnsKeyExchanger;
import com.sollevel.util.Log;

import org.spongycastle.crypto.AsymmetricCipherKeyPair;
import org.spongycastle.crypto.params.ECPublicKeyParameters;

/**
 * Holds the Themis session: a P-521 key pair, the key exchange with the Themis server over DNS,
 * and the AES-256 session key SHA-256(ECDH secret padded to 66 bytes) with the server-assigned
 * caller and client ids. The exchange runs on its own thread; until it succeeds there is no key.
 */
public class ThemisEcdhKeyExchanger {

    private static final String TAG = "OM.ThemisEcdhKeyExchanger";
    private static ThemisEcdhKeyExchanger sInstance;

    private final Context mContext;
    private byte[] mKey;
    private String mCallerId;
    private String mClientId;

    private ThemisEcdhKeyExchanger(Context context) {
        mContext = context;
    }

    public static synchronized ThemisEcdhKeyExchanger getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ThemisEcdhKeyExchanger(context);
            sInstance.renewThemisKey();
        }
        return sInstance;
    }

    /**
     * Drops the current session key and starts a new key exchange.
     */
    public void renewThemisKey() {
        synchronized (this) {
            mKey = null;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                exchangeKey();
            }
        }, TAG).start();
    }

    private void exchangeKey() {
        Crypto crypto = Crypto.getInstance();
        AsymmetricCipherKeyPair keyPair = crypto.generateKeyPair(Crypto.CURVE_P_521);
        DnsKeyExchanger exchanger = new DnsKeyExchanger();
        exchanger.performKeyExchange(mContext, (ECPublicKeyParameters) keyPair.getPublic());
        if (!exchanger.isSuccessful()) {
            Log.e(TAG, "Themis key exchange failed");
            return;
        }
        ECPublicKeyParameters serverKey = crypto.getServerPublicKey(exchanger.getPublicKeyX(), exchanger.getPublicKeyY());
        byte[] secret = serverKey == null ? null : crypto.doECDH(keyPair.getPrivate(), serverKey);
        if (secret == null) {
            Log.e(TAG, "Themis key agreement failed");
            return;
        }
        synchronized (this) {
            mKey = crypto.getSha256Digest(Crypto.padTo66Bytes(secret));
            mCallerId = exchanger.getCallerId();
            mClientId = exchanger.getClientId();
        }
        Log.i(TAG, "Themis key exchange done, caller id = ", mCallerId);
    }

    public synchronized boolean hasKey() {
        return mKey != null;
    }

    public synchronized String getCallerId() {
        return mCallerId;
    }

    public synchronized String getClientId() {
        return mClientId;
    }

    /**
     * @return hex of IV and AES-256-CBC ciphertext under the session key, "" without a key
     */
    public synchronized String encrypt(byte[] plaintext) {
        return mKey == null ? "" : Crypto.getInstance().aesEncrypt(plaintext, mKey);
    }
}
