/*
 * Provides the elliptic-curve and AES helpers through one lazily created shared instance.
 * generateKeyPair picks a NIST named curve, stores its parameters in the instance, and returns a
 * fresh key pair. getServerPublicKey builds a peer public key from hex coordinates on that stored
 * curve, so it only works after generateKeyPair has run. doECDH turns a private key and a peer key
 * into shared-secret bytes, which padTo66Bytes and getSha256Digest can bring to a fixed size and
 * hash. aesEncrypt encrypts with AES-CBC and a random IV and returns the IV and ciphertext as one
 * hex string.
 */
package com.sollevel.themis;

import com.sollevel.util.Log;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.security.Security;

import org.spongycastle.asn1.nist.NISTNamedCurves;
import org.spongycastle.asn1.x9.X9ECParameters;
import org.spongycastle.crypto.AsymmetricCipherKeyPair;
import org.spongycastle.crypto.CipherParameters;
import org.spongycastle.crypto.DataLengthException;
import org.spongycastle.crypto.InvalidCipherTextException;
import org.spongycastle.crypto.agreement.ECDHBasicAgreement;
import org.spongycastle.crypto.digests.SHA256Digest;
import org.spongycastle.crypto.engines.AESEngine;
import org.spongycastle.crypto.generators.ECKeyPairGenerator;
import org.spongycastle.crypto.modes.CBCBlockCipher;
import org.spongycastle.crypto.paddings.BlockCipherPadding;
import org.spongycastle.crypto.paddings.PKCS7Padding;
import org.spongycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.spongycastle.crypto.params.ECDomainParameters;
import org.spongycastle.crypto.params.ECKeyGenerationParameters;
import org.spongycastle.crypto.params.ECPublicKeyParameters;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.crypto.params.ParametersWithIV;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.math.ec.ECCurve;
import org.spongycastle.math.ec.ECFieldElement;
import org.spongycastle.math.ec.ECPoint;

public class Crypto
{
	private static final String TAG = Crypto.class.getSimpleName();
	/**
	 * Digit table indexed by a 0 to 15 nibble value in appendHex.
	 */
	private static final String HEX = "0123456789ABCDEF";

	/**
	 * Set by generateKeyPair and read by getServerPublicKey; each generateKeyPair call replaces
	 * it, so the shared instance holds the curve of the latest call.
	 */
	private ECDomainParameters ecSpec;
	
	private X9ECParameters ecP;

	public static final String CURVE_P_521 = "P-521";

	private static Crypto instance;

	static
	{
		Security.addProvider(new BouncyCastleProvider());
	}

	/**
	 * @return the shared Crypto instance.
	 */
	public static synchronized Crypto getInstance()
	{
		if (instance == null)
		{
			instance = new Crypto();
		}
		return instance;
	}

	private Crypto()
	{

	}

	private Crypto(Crypto rhs)
	{
	}

	public AsymmetricCipherKeyPair generateKeyPair(String keyParam)
	{
		// keyParam must name a NIST curve, such as CURVE_P_521.
		ecP = NISTNamedCurves.getByName(keyParam);

		ecSpec = new ECDomainParameters(ecP.getCurve(), ecP.getG(), ecP.getN(), ecP.getH(), ecP.getSeed());

		ECKeyPairGenerator g = new ECKeyPairGenerator();
		g.init(new ECKeyGenerationParameters(ecSpec, new SecureRandom()));

		return g.generateKeyPair();
	}

	public byte[] doECDH(CipherParameters privateKey, ECPublicKeyParameters publicKey)
	{
		byte[] genKey = null;
		try
		{
			ECDHBasicAgreement aKeyAgree = new ECDHBasicAgreement();
			aKeyAgree.init(privateKey);
			BigInteger k = aKeyAgree.calculateAgreement(publicKey);
			// toByteArray gives the minimal two's-complement form, so the secret can come out
			// shorter than the curve's coordinate size when its leading bits are zero; null is
			// returned if the agreement throws.
			genKey = k.toByteArray();
		} catch (Exception e)
		{
			Log.e(TAG, e.getMessage());
		}
		return genKey;
	}

	String aesEncrypt(byte[] plaintext, byte[] keyBytes)
	{
		String hexCipher = "";

		// 16 bytes matches the AES block size that CBC needs for its IV.
		byte[] ivector = new SecureRandom().generateSeed(16);

		BlockCipherPadding padding = new PKCS7Padding();
		PaddedBufferedBlockCipher padded_cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(
				new AESEngine()), padding);
		// AES accepts only 16, 24 or 32 key bytes; a 32-byte SHA-256 digest fits.
		KeyParameter aeskey = new KeyParameter(keyBytes);
		padded_cipher.init(true, new ParametersWithIV(aeskey, ivector));

		// PKCS7 always adds padding: 5 plaintext bytes give 16 output bytes, and 16 bytes give 32.
		int outCipherData = padded_cipher.getOutputSize(plaintext.length);

		byte[] outCipher = new byte[outCipherData];
		int outputOffset = 0;
		int bytesProcessed = padded_cipher.processBytes(plaintext, 
				0, plaintext.length, outCipher, outputOffset);

		// advance past the bytes already processed
		outputOffset += bytesProcessed;
		try
		{
			// Data Length Exception can occur.
			padded_cipher.doFinal(outCipher, outputOffset);

			// now prepend the IV to the output array
			byte[] finalCipher = new byte[outCipher.length + ivector.length];
			System.arraycopy(ivector, 0, finalCipher, 0, ivector.length);
			// For a 5-byte plaintext, 16 IV bytes plus 16 cipher bytes give 32 bytes, or 64 hex
			// characters; any exception leaves the result as "".
			System.arraycopy(outCipher, 0, finalCipher, ivector.length, outCipher.length);
			hexCipher = toHex(finalCipher);
		} 
		catch (DataLengthException e)
		{
			Log.e(TAG, e.getMessage());
		}
		catch (IllegalStateException e)
		{
			Log.e(TAG, e.getMessage());
		} 
		catch (InvalidCipherTextException e)
		{
			Log.e(TAG, e.getMessage());
		}
		catch (Exception e)
		{
			Log.e(TAG, e.getMessage());
		}
		return hexCipher;

	}

	public byte[] getSha256Digest(byte[] genKey)
	{
		SHA256Digest hash = new SHA256Digest();
		byte[] result = new byte[hash.getDigestSize()];
		hash.update(genKey, 0, genKey.length);
		hash.doFinal(result, 0);
		return result;
	}

	public static byte[] toByte(String hexString)
	{
		final int len = hexString.length() / 2;
		final byte[] result = new byte[len];
		for (int i = 0; i < len; i++)
		{
			// Reads two characters per byte, so "0AFF" gives {0x0A, -1}; a trailing odd character
			// is ignored.
			result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
		}
		return result;
	}

	public static String toHex(byte[] buf)
	{
		if (buf == null)
		{
			return "";
		}
		StringBuffer result = new StringBuffer(2 * buf.length);
		for (int i = 0; i < buf.length; i++)
		{
			appendHex(result, buf[i]);
		}
		return result.toString();
	}

	private static void appendHex(StringBuffer sb, byte b)
	{
		// The mask undoes sign extension: byte -1 shifted right 4 stays -1, and & 0x0f gives 15,
		// so 'F' is written twice.
		sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
	}

	public ECPublicKeyParameters getServerPublicKey(String svrX, String svrY)
	{
		ECPublicKeyParameters publicKey = null;

		try
		{
			ECCurve.Fp curve = (ECCurve.Fp) ecSpec.getCurve();
			// Hex coordinates become field elements modulo the curve prime q; with no prior
			// generateKeyPair, ecSpec is null and the method logs the error and returns null.
			ECFieldElement p1x = new ECFieldElement.Fp(curve.getQ(), new BigInteger(svrX, 16));
			ECFieldElement p1y = new ECFieldElement.Fp(curve.getQ(), new BigInteger(svrY, 16));

			ECPoint p1 = new ECPoint.Fp(ecP.getCurve(), p1x, p1y);

			publicKey = new ECPublicKeyParameters(p1, ecSpec);
		} catch (Exception ex)
		{
			Log.e(TAG, ex.getMessage());
		}

		return publicKey;
	}

	public static byte[] padTo66Bytes(byte[] data)
	{
		// 66 bytes is ceil(521 / 8), the P-521 coordinate size; shorter input is left-padded with
		// zeros, so 65 bytes get one leading zero, and input must not exceed 66 bytes.
		byte[] padded66Data = new byte[66];

		int padLen = 66 - data.length;

		int i = 0;
		while (i != padLen)
		{
			padded66Data[i++] = 0;
		}
		System.arraycopy(data, 0, padded66Data, i, data.length);
		return padded66Data;
	}
}
